/*
 * Adds no fields to the bike base request; getUrl returns the fixed battery look endpoint under
 * device v1.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 查询电池状态
 */
public class BatteryLookRequest extends BaseBikeRequest {

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/battery/look";
    }
}
