/*
 * Version information with three constants naming the normal, forced and prompted update states.
 */
package com.raltator.jobnowchina.model;

public class VersionInfo {

    // 正常，强制升级，提示升级
    public static final int NORMAL = 0;
    public static final int FORCE_UPDATE = 1;
    public static final int CAN_UPDATE = 2;

    public String appName;
    public String fullVer;
    public int code;
    public String description;

}
