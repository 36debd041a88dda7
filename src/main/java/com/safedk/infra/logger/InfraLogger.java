/*
 * Gives the infra one shared java.util.logging logger through getInstance, writing debug, warning
 * and error messages at FINE, WARNING and SEVERE; FINE stays hidden under the default INFO
 * threshold.
 */
package com.safedk.infra.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

// the log of the infra
public final class InfraLogger {
    private static final InfraLogger instance = new InfraLogger();
    private final Logger log = Logger.getLogger("com.safedk.infra");

    public static InfraLogger getInstance() {
        return instance;
    }

    public void logDebug(String message) {
        log.log(Level.FINE, message);
    }

    public void logWarn(String message) {
        log.log(Level.WARNING, message);
    }

    public void logError(String message) {
        log.log(Level.SEVERE, message);
    }
}
