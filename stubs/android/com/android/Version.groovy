/* Stand-in for the Android Gradle Plugin (not served): the version it publishes. */
package com.android

class Version {
    static final String ANDROID_GRADLE_PLUGIN_VERSION = '7.4.0'
}
