package com.raltator.jobnowchina;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raltator.jobnowchina";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "customer_wandoujia";
  public static final int VERSION_CODE = 1609230569;
  public static final String VERSION_NAME = "2.1.1";
}
