/*
 * Uploads a text payload over HTTP with settings that can be changed between creating a connection
 * and calling upload. getConnection builds the object with default method, timeouts and no gzip or
 * token, and the setters change that shared state. upload reads all of it at call time: it encodes
 * the text as UTF-8, optionally gzips it, sends it with JSON headers and returns the status code.
 * A non-2xx status is logged with the server's error body instead of being thrown.
 */
package com.safedk.infra.communication;

import com.safedk.infra.logger.InfraLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class Connection {

    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects, so reads wait up to 50
     * seconds and connects up to 20.
     */
    private static final int DEFAULT_READ_TIMEOUT = 50000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
    private static final boolean DEFAULT_GZIP = false;
    private static final String DEFAULT_HTTP_METHOD = "POST";

    private URL url;
    private String httpMethod;
    private int connectTimeout;
    private int readTimeout;
    private boolean isGzip;

    private String authToken;

    private Connection(URL url) {
        this.httpMethod = DEFAULT_HTTP_METHOD;
        this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        this.readTimeout = DEFAULT_READ_TIMEOUT;
        this.isGzip = DEFAULT_GZIP;
        this.authToken = null;
        this.url = url;
    }

    /**
     * Returns null rather than throwing when the string is not a valid URL, so callers must check
     * for null before configuring or uploading.
     */
    public static Connection getConnection(String url) {
        Connection connection;

        try {
            connection = new Connection(new URL(url));
        } catch (MalformedURLException e) {
            return null;
        }

        return connection;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Gzip can only be switched on; once set, every later upload compresses the body and adds the
     * Content-Encoding header.
     */
    public void setGzip() {
        this.isGzip = true;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Returns the raw HTTP status and throws only on encoding, connection or I/O failures, which
     * propagate after the finally block has disconnected; resourceName is used only in log and
     * warning text.
     */
    public int upload(String str, String resourceName) throws Exception {
        byte[] bytesToSend;

        if (isGzip) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so compressed is read only after this block
            // ends.
            try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
                gzip.write(str.getBytes("UTF-8"));
            }
            bytesToSend = compressed.toByteArray();
        } else {
            bytesToSend = str.getBytes("UTF-8");
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(httpMethod);
            urlConnection.addRequestProperty("Content-Type", "application/json");
            if (isGzip) {
                urlConnection.addRequestProperty("Content-Encoding", "gzip");
            }
            urlConnection.addRequestProperty("charset", "UTF-8");
            urlConnection.setRequestProperty("User-Agent", "SafeDK-Gradle-Plugin");
            // The length is taken from the bytes actually sent, so with gzip it is the compressed
            // size, not the length of the original string.
            urlConnection.setRequestProperty("Content-Length", "" + bytesToSend.length);
            if (authToken != null) {
                urlConnection.setRequestProperty("Authorization", String.format("Token token=%s", authToken));
            }

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            InfraLogger.getInstance().logDebug("About to upload " + resourceName + " to: " + url.toString());
            // Output must be enabled before getOutputStream is called, otherwise the request body
            // cannot be written.
            urlConnection.setDoOutput(true);
            OutputStream outputStream =  urlConnection.getOutputStream();
            outputStream.write(bytesToSend);
            outputStream.flush();
            outputStream.close();


            // Reading the status waits for the server's reply; for example a 404 skips to the
            // warning below and 404 is still returned to the caller.
            int responseCode = urlConnection.getResponseCode();
            if (!(responseCode >= 200 && responseCode < 300)) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("Failed to upload %s to server, response code: %d\n", resourceName, responseCode));
                // getErrorStream can return null when the server sent no body, which makes the
                // reader throw; that and any read failure are swallowed so the warning still goes
                // out with at least the status line.
                try (InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getErrorStream())) {
                    try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line).append(System.lineSeparator());
                        }
                    }
                } catch (Throwable e) {

                }
                InfraLogger.getInstance().logWarn(sb.toString());
            }
            return responseCode;

        } finally {
            // Disconnect errors are ignored so they cannot replace the returned status or an
            // exception already in flight.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception exception) {

                }
            }
        }
    }


}
