package com.fennenor.app;

/**
 * What Gradle would generate for this build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fennenor.app";
    public static final String VERSION_NAME = "1.7.2";
    /** Shows debugging toasts (login state, sound effects) when true. */
    public static final boolean DEBUG_TOASTS = false;
}
