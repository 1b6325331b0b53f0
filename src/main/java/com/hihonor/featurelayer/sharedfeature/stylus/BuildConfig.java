package com.hihonor.featurelayer.sharedfeature.stylus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.hihonor.featurelayer.sharedfeature.stylus";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "phone";

    public static final int VERSION_CODE = 130100100;

    public static final String VERSION_NAME = "13.1.0.100";

    public static final boolean DEBUG = false;

}
