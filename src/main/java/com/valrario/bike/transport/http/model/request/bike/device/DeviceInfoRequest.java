/*
 * Field-less bike request whose single override, getUrl, returns the fixed device info endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

public class DeviceInfoRequest extends BaseBikeRequest {
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/info";
    }
}
