/*
 * Adds a fixed set of ProGuard keep rules to a variant's build type. The static
 * configureProguardFile writes the rules to a file in the plugin's private directory and stores
 * that file on the plugin. Each configure call then passes the stored file to the build type that
 * matches its variant. Because configure reads plugin.proguardFile, configureProguardFile must
 * have run before it.
 */
package com.safedk.gradleplugin.configurators

import com.safedk.gradleplugin.GradlePlugin
import org.gradle.api.GradleException

class ProguardConfigurator extends ConfiguratorBase {

    ProguardConfigurator(GradlePlugin plugin, variant) {
        super(plugin, variant)
    }

    // Writes the keep rules into the plugin's private proguard file
    static void configureProguardFile(GradlePlugin plugin) {
        plugin.proguardFile = new File(plugin.projectPrivateDir.path.concatPath(plugin.SAFEDK_PROGUARD_FILE))
        // write replaces any earlier content, so calling this again leaves one copy of the rules,
        // and each rule keeps every member of the classes it matches.
        plugin.proguardFile.write(
                "-keep class androidx.** { *; }\n" +
                "-keep class android.support.multidex.** { *; }\n" +
                "-keep class android.support.v4.app.** { *; }\n" +
                "-keep class com.google.android.gms.common.api.** { *; }\n" +
                "-keep class com.google.android.gms.location.FusedLocationProviderApi { *; }\n" +
                "-keep class com.google.android.gms.location.LocationListener { *; }\n" +
                "-keep class io.fabric.sdk.android.** { *; }\n" +
                "-keep class okio.** { *; }\n" +
                "-keep class retrofit2.** { *; }\n" +
                "-keep class okhttp3.** { *; }\n" +
                "-keep class com.squareup.okhttp.** { *; }\n" +
                "-keep class com.android.volley.** { *; }\n" +
                "-keep class com.flurry.** { *; }\n" +
                "-keep class org.apache.** { *; }\n" +
                "-keep class com.applovin.** { *; }\n" +
                "-keep class com.google.android.gms.ads.** { *; }\n" +
                "-keep class com.ironsource.** { *; }\n" +
                "-keep class com.fyber.inneractive.** { *; }\n" +
                "-keep class com.vungle.** { *; }\n" +
                "-keep class com.unity3d.ads.** { *; }\n" +
                "-keep class com.unity3d.services.** { *; }\n" +
                "-keep class com.mintegral.msdk.** { *; }\n" +
                "-keep class com.safedk.** { *; }\n" +
                "-keep class com.applovin.quality.** { *; }\n")
    }

    void configure() throws GradleException {
        // The build type is looked up by the variant's build type name, so every variant that
        // shares a build type adds the same file to it. The variant is read dynamically, so it
        // must expose buildType.name.
        plugin.project.android.buildTypes[variant.buildType.name]
            .proguardFile(plugin.proguardFile)
    }
}
