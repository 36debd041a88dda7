package com.safedk.infra.communication;

// one request to a server, run on its own thread
public abstract class BaseRunnable implements Runnable {
    protected String server;
    protected String token;
    protected int connectTimeout;
    protected int readTimeout;

    protected BaseRunnable(String server, String token, int connectTimeout, int readTimeout) {
        this.server = server;
        this.token = token;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
