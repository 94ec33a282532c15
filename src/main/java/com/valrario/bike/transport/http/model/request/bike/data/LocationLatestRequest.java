/*
 * Field-less bike request whose getUrl returns the fixed latest device location endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 获取设备最新位置
 */

public class LocationLatestRequest extends BaseBikeRequest {
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/location/latest";
    }

    /**
     * Returns the inherited error resource unchanged, so it acts as if not overridden.
     */
    @Override
    public int getErrorRes() {
        return super.getErrorRes();
    }
}
