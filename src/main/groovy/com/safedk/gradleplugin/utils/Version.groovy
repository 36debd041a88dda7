/*
 * The version of the applied Android Gradle Plugin, as that plugin publishes it.
 */
package com.safedk.gradleplugin.utils

class Version {
    final String version

    Version(String version) {
        this.version = version
    }

    static Version of(Object androidPlugin) {
        new Version(androidPlugin.class.classLoader.loadClass('com.android.Version').ANDROID_GRADLE_PLUGIN_VERSION as String)
    }

    String toString() {
        version
    }
}
