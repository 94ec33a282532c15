// Stand-in for the AMap location SDK's AMapException: carries the error code of a location fix.
package com.amap.api.location;

public class AMapException {

    private final int errorCode;

    public AMapException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 0 means the fix is usable.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
