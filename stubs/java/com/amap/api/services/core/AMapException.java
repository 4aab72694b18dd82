// Stand-in for the AMap search SDK's AMapException: a failed search request.
package com.amap.api.services.core;

public class AMapException extends Exception {
    private static final long serialVersionUID = 1L;

    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
