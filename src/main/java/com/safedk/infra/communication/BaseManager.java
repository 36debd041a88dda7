/*
 * Holds the directory, timeouts, properties and debug flag that concrete managers share, and fixes
 * the order of their setup: init hands its extra arguments to handleMoreArgs first, then calls
 * exactly one of the two flag-setting hooks, depending on whether the directory path exists.
 */
package com.safedk.infra.communication;

import java.io.File;
import com.safedk.infra.BaseWrapperProperties;

// keeps files in a directory current; init decides what is to be done before the work starts
public abstract class BaseManager {
    protected String directory;
    protected int connectTimeout;
    protected int readTimeout;
    protected BaseWrapperProperties dynamicUrl;
    protected boolean debugMode;

    protected BaseManager(String directory, int connectTimeout, int readTimeout, BaseWrapperProperties dynamicUrl, boolean debugMode) {
        this.directory = directory;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.dynamicUrl = dynamicUrl;
        this.debugMode = debugMode;
    }

    public void init(Object... moreArgs) {
        handleMoreArgs(moreArgs);
        // The check runs on every init call and is also true for a plain file at that path; a null
        // directory makes new File throw NullPointerException after handleMoreArgs has already
        // run.
        if (new File(directory).exists()) {
            setFlagsWhenDirectoryExists();
        } else {
            setFlagsWhenDirectoryDoesntExist();
        }
    }

    protected abstract void handleMoreArgs(Object... moreParams);

    protected abstract void setFlagsWhenDirectoryExists();

    protected abstract void setFlagsWhenDirectoryDoesntExist();
}
