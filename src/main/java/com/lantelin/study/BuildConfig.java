package com.lantelin.study;

/**
 * Constantes generadas por Gradle.
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.lantelin.study";

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 100;
}
