package com.lanvitix.jb_clube;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lanvitix.jb_clube_2015";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "club2015";
    public static final int VERSION_CODE = 392;
    public static final String VERSION_NAME = "2.0.392";
    public static final String AUTH_URI = "www.auth-host.example/";
    public static final String CLUB_ID = "2015";
}
