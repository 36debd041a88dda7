/*
 * Collects the user-facing text the plugin prints for progress notices, configuration problems and
 * build failures, as constants with no logic. Texts with %s slots are templates in
 * java.util.Formatter syntax, filled left to right by a call such as String.format; the rest are
 * printed as they stand. Several texts come in pairs that differ only in the remedy they suggest.
 */
package com.safedk.gradleplugin

class Messages {
    public static final String AUTOMATIC_INTEGRATION_UPDATE = "You are currently using an old integration of Acme Quality Service via bintray.\n" +
            "We are upgrading you immediately to the new integration on 'https://artifacts.acme.example/android'."
    /**
     * These three progress notices have no slots; each gives a different reason for a fresh SDK
     * analysis: first run, plugin version change, or new SDKs found.
     */
    public static final String ANALYZING_SDKS_FIRST_TIME = "Analyzing your SDKs for the first time..."
    public static final String ANALYZING_SDKS_NEW_PLUGIN_VER = "Acme Quality Service plugin version changed - analyzing your SDKs..."
    public static final String NEW_SDKS_DETECTED = "New SDKs detected, analyzing your SDKs..."
    /**
     * One slot for the failure detail, placed before the connectivity hint; formatting with
     * "timeout" ends the first line with ": timeout.".
     */
    public static final String DOWNLOAD_ERROR = "Failed to download updates from Acme server: %s.\n" +
            "Please check your internet connection"
    public static final String DEX_AND_JACK_TASKS_NOT_FOUND = "Dex task not found for variant '%s'.\n" +
            "Please try again, preferably with a clean build. If the problem persists,\n" +
            "please contact support at devsupport@acme.example"
    /**
     * Two slots in order: the variant name, then the recommended stable IDE version. The text
     * above is the same message without the stability note and takes only the variant name.
     */
    public static final String DEX_AND_JACK_TASKS_NOT_FOUND_NON_STABLE = "Dex task not found for variant '%s'.\n" +
            "Please try again, preferably with a clean build. If the problem persists,\n" +
            "please contact support at devsupport@acme.example.\n" +
            "NOTE! You are using an unstable version of Android Studio, which the Acme Quality Service plugin\n" +
            "may not support. The latest stable and recommended version to use is %s."
    /**
     * One slot for the current build-tools version; the required minimum is written into the text,
     * so changing it means editing this string.
     */
    public static final String OUTDATED_BUILD_TOOLS = "Your Android Build-tools Version is currently %s.\n" +
            "In order to use the Acme Quality Service plugin please upgrade your Build-tools to at least version 21.0.0.\n" +
            "You can use the Android SDK Manager to download a higher version of Build-tools,\n" +
            "and then upgrade the parameter buildToolsVersion in your Gradle build script."
    /**
     * Four slots in order: recommended plugin version, root project directory, current version,
     * suggested version. The directory slot sits right before build.gradle, so its argument needs
     * a trailing separator: "proj/" gives "proj/build.gradle", but "proj" gives
     * "projbuild.gradle".
     */
    public static final String ANDROID_PLUGIN_VERSION_INSTRUCTIONS = "In order to use Acme Quality Service, we recommend using Android plugin version %s or above.\n" +
            "\tThe Android Gradle Plugin version can be set in the build.gradle file residing in your root project directory.\n\n" +
            "\tPlease edit the file:\n" +
            "\t%sbuild.gradle\n\n" +
            "\tAnd replace the line:\n" +
            "\tclasspath 'com.android.tools.build:gradle:%s'\n" +
            "\tWith this line:\n" +
            "\tclasspath 'com.android.tools.build:gradle:%s'\n\t"
    /**
     * This and the next text each take the Android Gradle Plugin version and end with a newline,
     * unlike most texts here.
     */
    public static final String OUTDATED_ANDROID_PLUGIN = "Your current Android Gradle Plugin is %s, which is an outdated version and is not supported by the AcmeQualityService Plugin.\n"
    public static final String UNSUPPORTED_ANDROID_PLUGIN = "The Acme Quality Service Plugin currently does not support Android Gradle Plugin version %s.\n"
    /**
     * No slots; this asks the user to make sure no .enc files remain, while
     * INVALID_SDKS_LIST_UNABLE_TO_DELETE asks them to delete those files themselves.
     */
    public static final String INVALID_SDKS_LIST = "Could not finish compilation because SDKs database is invalid. Please make sure there\n" +
            "are not files with a '.enc' extension under the .safedk folder and try again. If the\n" +
            "problem pesists, contact devsupport@acme.example."
    public static final String INVALID_SDKS_LIST_UNABLE_TO_DELETE = "Could not finish compilation because SDKs database is invalid. Try deleting all\n" +
            "files with an '.enc' extension under the .safedk folder and try again. If the\n" +
            "problem pesists, contact devsupport@acme.example."
    public static final String NOT_ANDROID_APPLICATION = "The Acme Quality Service Plugin can only be applied to Android Application projects"
    /**
     * The multidex texts have no slots; MULTIDEX_TIP is a bracketed note that reads as an addendum
     * to another message.
     */
    public static final String MULTIDEX_REMOVED = "Your application method count was found to be under the limit requiring Multi-Dex support.\n" +
            "Therefore Multi-Dex support has been removed to reduce build times"
    public static final String MULTIDEX_TIP = "[to remove this notice: add 'multiDexEnabled true' under defaultConfig in your build.gradle file]"
    public static final String MULTIDEX_UPGRADE = "Your project has been updated to support Multi-Dex!\n" +
            "With Multi-Dex support you can use as many methods as you like in your application (no 65K method limit)"
    public static final String ANDROID_LIBRARY = "The Acme Quality Service Plugin cannot be applied to an Android Library project.\n" +
            "Please apply the Acme Quality Service Plugin only to Android Application projects"
    /**
     * Shares its three-line ordering instruction with VARIANTS_NOT_FOUND, so a change to the
     * quoted directive must be made in both.
     */
    public static final String ANDROID_PLUGIN_NOT_FOUND = "'com.android.application' plugin not found.\n" +
            "Please make sure you place the directive:\n" +
            "apply plugin: 'applovin'\n" +
            "after you apply the Android plugin in your build.gradle file"
    public static final String VARIANTS_NOT_FOUND = "Android variants not detected.\n" +
            "Please make sure you place the directive:\n" +
            "apply plugin: 'applovin'\n" +
            "after you apply the Android plugin in your build.gradle file"
    public static final String INTERNAL_ERROR = "An internal error occurred.\n" +
            "Please try to clean and rebuild your project.\n" +
            "In case the problem persists, please contact support at devsupport@acme.example"
    public static final String API_KEY_NOT_FOUND = "The apiKey property could not be found.\n" +
            "Please refer to the integration instructions on how to configure\n" +
            "Acme Quality Service in your application"
    public static final String CLASSES_DEX_NOT_FOUND = "Could not find classes.dex file while compiling variant '%s'. Please try again,\n" +
            "preferably with a clean build. If the problem persists, please contact support\n" +
            "at devsupport@acme.example."
    public static final String PACKAGE_TASK_NOT_FOUND = "APK packaging task not found for variant '%s'.\n" +
            "Please contact support at devsupport@acme.example"
    public static final String COPYRIGHT = "Acme Quality Service Plug-in for Gradle and Android Studio Version %s\n" +
            "Copyright (c) 2021 Acme Ltd. All rights reserved."
    /**
     * No slot here; the per-variant text below takes the variant name at its end.
     */
    public static final String PLUGIN_DISABLED = "NOTE: The Acme Quality Service Plugin is DISABLED"
    public static final String PLUGIN_DISABLED_FOR_VARIANT = "NOTE: The Acme Quality Service Plugin is DISABLED for variant: %s"
}
