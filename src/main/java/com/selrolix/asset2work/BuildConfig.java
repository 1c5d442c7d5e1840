package com.selrolix.asset2work;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selrolix.seacam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SeaCam";
  public static final int VERSION_CODE = 3085;
  public static final String VERSION_NAME = "1.0.3085";
}
