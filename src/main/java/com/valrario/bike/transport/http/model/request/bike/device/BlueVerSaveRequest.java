/*
 * Bike request carrying one extra string, blueVersion, which stays null until setBlueVersion is
 * called; getUrl returns the blue version save endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * APP固件蓝牙版本保存
 */
public class BlueVerSaveRequest extends BaseBikeRequest {

    private String blueVersion;

    public String getBlueVersion() {
        return blueVersion;
    }

    public void setBlueVersion(String blueVersion) {
        this.blueVersion = blueVersion;
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/blue/version/save";
    }
}
