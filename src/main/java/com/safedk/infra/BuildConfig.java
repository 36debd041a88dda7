package com.safedk.infra;

// versions of this build, reported with crashes and build info
public final class BuildConfig {
    public static final String PLUGIN_VERSION = "1.0";
    public static final String WRAPPER_VERSION = "1.0";
    public static final String APP_DEX_VERSION = "1.0";
}
