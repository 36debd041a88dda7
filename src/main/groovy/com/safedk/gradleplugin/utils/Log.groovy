/*
 * The plugin's debug output through Gradle's logger.
 */
package com.safedk.gradleplugin.utils

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class Log {
    private static final Logger logger = Logging.getLogger('applovin')

    static void debug(Object message) {
        logger.debug(String.valueOf(message))
    }
}
