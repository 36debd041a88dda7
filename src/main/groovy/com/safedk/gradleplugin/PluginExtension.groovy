/*
 * The `applovin { }` block of a build script.
 */
package com.safedk.gradleplugin

class PluginExtension {
    boolean disableReportUpload = false
    String apiKey
}
