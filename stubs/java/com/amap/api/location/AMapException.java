// Stand-in for the AMap location SDK's error object: an error code (0 = located) and message.
package com.amap.api.location;

public class AMapException {
    public static final int NO_ERROR = 0;
    /** The stand-in's code for "no position available". */
    public static final int ERROR_NO_FIX = 12;

    private final int errorCode;
    private final String errorMessage;

    public AMapException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
