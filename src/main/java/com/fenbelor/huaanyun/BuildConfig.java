package com.fenbelor.huaanyun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.fenbelor.huaanyun";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.3.15";
  public static final int VERSION_CODE = 125;
}
