/*
 * Sends the wrapper's messages to one java.util.logging logger through a single shared instance;
 * debug writes at FINE, which the default INFO threshold hides, and warn at WARNING.
 */
package com.safedk.appwrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

// the wrapper's log
public final class AppLogger {
    public static final AppLogger logger = new AppLogger();
    private final Logger log = Logger.getLogger("com.safedk.appwrapper");

    public static AppLogger getLogger() {
        return logger;
    }

    public void debug(String message) {
        log.log(Level.FINE, message);
    }

    public void warn(String message) {
        log.log(Level.WARNING, message);
    }
}
