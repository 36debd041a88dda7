/*
 * Registers a PluginExtension on a Gradle project under the EXTENSION_NAME block name.
 */
package com.safedk.gradleplugin

import org.gradle.api.Project

class ExtensionCreator {

    public static String EXTENSION_NAME = 'applovin'

    static void registerExtensions(Project project) {
        project.extensions.create(EXTENSION_NAME, PluginExtension)
    }

}
