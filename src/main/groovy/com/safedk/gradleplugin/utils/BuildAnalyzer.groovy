/*
 * Collects facts about the build environment and turns them into JSON reports about build failures
 * or the build setup. The constructor gathers plugin, Gradle, Android plugin, OS, SDK and hashed
 * hardware-address values into fields. Unless reporting is disabled, it also hooks the end of the
 * build to render failures that mention com.safedk as crash JSON. The inner VariantInfo reads one
 * variant's merged flavor, its task flags from the plugin's per-variant contexts, and ProGuard
 * flags from its rule files. uploadReport POSTs a JSON string to the crash endpoint. The JSON
 * builders read the outer fields, and fillFromActiveVariant writes activeVariantName as a side
 * effect.
 */
package com.safedk.gradleplugin.utils

import com.safedk.gradleplugin.GradlePlugin
import com.safedk.gradleplugin.VariantContext
import com.safedk.infra.BuildConfig
import com.safedk.infra.communication.Connection
import groovy.json.JsonBuilder
import java.security.MessageDigest
import org.gradle.BuildResult
import org.gradle.api.Project

class BuildAnalyzer {
    String pluginVersion = ""
    String wrapperVersion = ""
    String appDexVersion = ""
    String gradleVersion = ""
    Version androidPluginVersion
    String operatingSystem = ""
    String hardwareAddress = ""
    String buildToolsVersion = ""
    String compileSdkVersion = ""
    String erroneousSdk = ""
    /**
     * Written by VariantInfo.fillFromActiveVariant, so it is only current after that has run; it
     * stays empty if no variant context is marked active.
     */
    String activeVariantName = ""
    GradlePlugin plugin
    Project project

    /**
     * General info is gathered here, before any listener fires, so the JSON builders later see
     * filled fields.
     */
    BuildAnalyzer(GradlePlugin gradlePlugin) {
        plugin = gradlePlugin
        project = gradlePlugin.project
        retrieveGeneralInfo()

        // The same flag is checked again inside uploadReport, so turning it on stops both the
        // failure hook registration and any upload.
        if (!project.applovin.disableReportUpload) {
            project.getGradle().buildFinished { BuildResult result ->
                Throwable e = result.getFailure()
                // getFailure is null on a successful build, so only failed builds produce JSON
                // here.
                if (e) {
                    String json = getFailureAsJson(e)
                    if (json) {
                        uploadReport(json)
                    }
                }
            }
        } else {
            Log.debug("Reporting to server upon build failure is disabled")
        }
    }

    /**
     * Returns the MD5 hex of the first interface address that is exactly 6 bytes long, or an empty
     * string when no interface has one.
     */
    static String getHashedHardwareAddress() {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces()
        for (NetworkInterface netif : Collections.list(interfaces)) {
            byte[] addr = netif.getHardwareAddress()
            if (addr) {
                if (addr.length == 6) {// doing this because we're looking for MAC addresses which should have 6 bytes
                    MessageDigest md = MessageDigest.getInstance("MD5")
                    md.update(addr)
                    byte[] byteData = md.digest()

                    /* convert the byte to hex format */
                    StringBuffer sb = new StringBuffer()
                    for (int i = 0; i < byteData.length; i++) {
                        // Adding 0x100 and dropping the first hex digit pads each byte to two
                        // digits, e.g. byte 0x0a gives 266, "10a", then "0a"; masking with 0xff
                        // keeps negative bytes in 0..255.
                        sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1))
                    }
                    return sb.toString()
                }
            }
        }
        return ""
    }

    /**
     * The Android extension values are read inside try blocks, so a project without them keeps the
     * empty-string defaults instead of failing construction.
     */
    private void retrieveGeneralInfo() {
        pluginVersion = BuildConfig.PLUGIN_VERSION
        wrapperVersion = BuildConfig.WRAPPER_VERSION
        appDexVersion = BuildConfig.APP_DEX_VERSION
        gradleVersion = project.gradle.gradleVersion
        androidPluginVersion = plugin.androidPluginVersion
        operatingSystem = System.getProperty("os.name")
        hardwareAddress = BuildAnalyzer.getHashedHardwareAddress()
        try {
            buildToolsVersion = project.android.buildToolsVersion
        } catch (Exception ignored) {
        }
        try {
            compileSdkVersion = project.android.compileSdkVersion
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the Throwable overload, this one filters a raw message on a fixed phrase instead of
     * the package name; it returns null when the phrase is absent.
     */
    String getFailureAsJson(String errorMessage) {
        // Only messages containing this substring are reported
        def compareError = "local variable type mismatch"
        if (!errorMessage.contains(compareError)) {
            return null
        }
        return doGetFailureAsJson(errorMessage)
    }

    /**
     * The filter runs on the full text from getStackTrace, causes included, so a com.safedk frame
     * anywhere in the cause chain qualifies the failure.
     */
    String getFailureAsJson(Throwable e) {
        def errorMessage = getStackTrace(e)
        // Only report failures related to SafeDK
        if (!errorMessage.contains("com.safedk")) {
            return null
        }
        return doGetFailureAsJson(errorMessage)
    }

    /**
     * Builds one flat JSON object from the active variant plus the general-info fields; each call
     * gets a fresh random REPORT_ID.
     */
    String doGetFailureAsJson(String errorMessage) {
        def builder = new JsonBuilder()
        // Fill in some data
        VariantInfo variantInfo = new VariantInfo().fillFromActiveVariant()

        builder.call {
            APP_VERSION_CODE(variantInfo.versionCode)
            APP_VERSION_NAME(variantInfo.versionName)
            ANDROID_VERSION(variantInfo.targetSdkVersion)
            PACKAGE_NAME_REGEX("com.safedk")
            APPLICATION_PACKAGE(operatingSystem)

            REPORT_ID(UUID.randomUUID().toString())
            STACK_TRACE(errorMessage)
            BUILD {
                BRAND("")
                MODEL("")
                DEVICE("Gradle")
            }
            INSTALLATION_ID(hardwareAddress)

            PLUGIN_VERSION(pluginVersion)
            WRAPPER_VERSION(wrapperVersion)
            APP_DEX_VERSION(appDexVersion)
            GRADLE_VERSION(gradleVersion)
            ANDROID_PLUGIN_VERSION(androidPluginVersion.toString())
            BUILD_TOOLS_VERSION(buildToolsVersion)
            COMPILE_SDK_VERSION(compileSdkVersion)

            ACTIVE_VARIANT(activeVariantName)

            APPLICATION_ID(variantInfo.applicationId)
            MIN_SDK_VERSION(variantInfo.minSdkVersion)
            TARGET_SDK_VERSION(variantInfo.targetSdkVersion)
            JAVA_TASK(variantInfo.javaTask)
            DEX_TASK(variantInfo.dexTask)
            TRANSFORM_DEX_WITH_DEX(variantInfo.transformDexWithDexTask)
            PROGUARD_TASK(variantInfo.proguardTask)
            PACKAGE_TASK(variantInfo.packageTask)
            JACK_TRANFORM_TASK(variantInfo.jackTransformTask)

            SDK_PACKAGE(erroneousSdk)

            PROGUARD_FLAG_FLATTEN_PACKAGE_HIERARCHY(variantInfo.hasProguardFlagFlattenpackagehierachy)
            PROGUARD_FLAG_REPACKAGE_CLASSES(variantInfo.hasProguardFlagRepackageclasses)
        }
        return builder.toString()
    }

    /**
     * Writes the top message once, then the trace of each throwable down the getCause chain; a
     * null input yields an empty string.
     */
    private static String getStackTrace(Throwable throwable) {
        final Writer sw = new StringWriter()
        final PrintWriter pw = new PrintWriter(sw)

        if (throwable) {
            pw.println(throwable.getMessage())
        }
        while (throwable) {
            throwable.printStackTrace(pw)
            throwable = throwable.getCause()
        }

        final String stackTrace = sw.toString()
        pw.close()
        return stackTrace
    }

    /**
     * The argument is matched against variant names. If no variant matches, or reading the
     * variants throws, androidVariant is written as null.
     */
    String getBuildInfoAsJson(String variantName) {
        def builder = new JsonBuilder()
        // Find variant info
        def variantInfo = null
        try {
            for (variant in plugin.androidVariants) {
                if (variant.name == variantName) {
                    variantInfo = new VariantInfo().fillFromVariant(variant)
                    break
                }
            }
        } catch (Exception e) {
        }
        // Fill in build info
        builder.call {
            pluginVersion(pluginVersion)
            wrapperVersion(wrapperVersion)
            safedkAppVersion(appDexVersion)
            gradleVersion(gradleVersion)
            androidPluginVersion(androidPluginVersion.toString())
            os(operatingSystem)
            buildToolsVersion(buildToolsVersion)
            compileSdkVersion(compileSdkVersion)

            rootProjectDir(project.rootProject.projectDir.path)
            androidVariant(variantInfo)
        }
        return builder.toString()
    }

    /**
     * Starts from the wrapper-level URL and API key, then tries to replace the key with the active
     * variant's own. Any failure in that lookup leaves the wrapper-level key in place.
     */
    void uploadReport(String json) {
        String compileUrl = plugin.partialWrapperProps.getProperty(WrapperProperties.COMPILE_URL, WrapperProperties.DEFAULT_API_URL)

        String apiKey = plugin.partialWrapperProps.getApiKey()

        try {
            VariantInfo variantInfo = new VariantInfo().fillFromActiveVariant()

            apiKey = plugin.varCtx[variantInfo.variantName].wrapperProps.apiKey
        } catch (Exception ignored) {
        }

        if (!project.applovin.disableReportUpload) {
            Connection connection = Connection.getConnection(compileUrl + "/api/v1/plugin/crash")
            // A null connection ends the upload silently with nothing logged.
            if (!connection)
                return

            connection.setHttpMethod("POST")
            connection.setAuthToken(apiKey)
            connection.setConnectTimeout(plugin.CONNECT_TIMEOUT)
            connection.setReadTimeout(plugin.UPLOAD_TIMEOUT)
            connection.setGzip()

            // Stays 0 if upload throws, so only a 2xx status counts as an uploaded report.
            int uploadResult = 0
            try {
                uploadResult = connection.upload(json, "report")
            } catch (Exception e) {
                Log.debug("Failed to upload Report to server, exception message: ${e.getMessage()}")
            }
            if (!(uploadResult >= 200 && uploadResult < 300)) {
                Log.debug(uploadResult)
            } else {
                Log.debug("Successfully uploaded report to server")
            }
        }
    }

    /**
     * Inner, not static, so it reads plugin and writes the outer activeVariantName. All fields
     * default to empty, 0 or false so JSON can be built even when reads fail.
     */
    class VariantInfo {
        String variantName = ""
        String applicationId = ""
        int versionCode = 0
        String versionName = ""
        int minSdkVersion = 0
        int targetSdkVersion = 0
        boolean javaTask = false
        boolean dexTask = false
        boolean transformDexWithDexTask = false
        boolean proguardTask = false
        boolean packageTask = false
        boolean jackTransformTask = false
        boolean hasProguardFlagFlattenpackagehierachy = false
        boolean hasProguardFlagRepackageclasses = false

        /**
         * Each flavor read is wrapped on its own, so one missing value only leaves that field at
         * its default. The context lookup and the ProGuard file scan are not wrapped and can throw
         * to the caller.
         */
        private VariantInfo fillFromVariant(variant) {
            try {
                variantName = variant.name
            } catch (Exception ignored) {
            }
            try {
                applicationId = variant.mergedFlavor.applicationId ?: ""
            } catch (Exception ignored) {
            }
            try {
                versionCode = variant.mergedFlavor.versionCode
            } catch (Exception ignored) {
            }
            try {
                versionName = variant.mergedFlavor.versionName ?: ""
            } catch (Exception ignored) {
            }
            try {
                minSdkVersion = variant.mergedFlavor.minSdkVersion.apiLevel
            } catch (Exception ignored) {
            }
            try {
                targetSdkVersion = variant.mergedFlavor.targetSdkVersion.apiLevel
            } catch (Exception ignored) {
            }

            VariantContext varCtx = plugin.varCtx[(variant.name)]
            this.javaTask = varCtx.javaTask
            this.dexTask = varCtx.dexTask
            this.transformDexWithDexTask = varCtx.transformDexWithDexTask
            // A dex task whose name contains R8 counts as a ProGuard task even when the context
            // holds no separate proguardTask.
            if (this.dexTask && varCtx.dexTask.name.contains("R8"))
                this.proguardTask = true
            else
                this.proguardTask = varCtx.proguardTask
            // True only for a non-null, non-empty packageTasks collection.
            this.packageTask = varCtx.packageTasks && varCtx.packageTasks.size() > 0
            this.jackTransformTask = varCtx.jackTransformTask

            // Flags are OR-ed across all existing rule files, so a flag found in any one file
            // stays true. Missing files are skipped.
            for (File file in variant.buildType.proguardFiles) {
                if (file.exists()) {
                    def lines = file.readLines()
                    hasProguardFlagFlattenpackagehierachy = hasProguardFlagFlattenpackagehierachy ||
                            doesFlagExistInProguardLines(lines, "flattenpackagehierarchy")
                    hasProguardFlagRepackageclasses = hasProguardFlagRepackageclasses ||
                            doesFlagExistInProguardLines(lines, "repackageclasses")
                }
            }
            return this
        }

        /**
         * Plain substring search, so for example "-repackageclasses # x" gives flag index 1 and
         * comment index 19, which is true, while "# -repackageclasses" gives comment index 0,
         * before the flag, which is false.
         */
        private boolean doesFlagExistInProguardLines(lines, String flag) {
            for (String line in lines) {
                int flagInd = line.indexOf(flag)
                int commentInd = line.indexOf("#")
                // if there is no # sign before the flag - the flag is pertinent
                if (flagInd >= 0 && (commentInd < 0 || commentInd > flagInd)) {
                    return true
                }
            }
            return false
        }

        private VariantInfo fillFromActiveVariant() {
            activeVariantName = ""
            def activeVariant = null

            try {
                // activeVariant is set on every pass, so if no context is active the last variant
                // is still used to fill the fields, while activeVariantName stays empty.
                for (variant in plugin.androidVariants) {
                    activeVariant = variant
                    if (plugin.varCtx[(variant.name)].isActive) {
                        activeVariantName = variant.name
                        break
                    }
                }
            } catch (Exception e) {
            }
            // With no variants at all, the defaults are returned unchanged.
            if (activeVariant)
                fillFromVariant(activeVariant)

            return this
        }
    }
}
