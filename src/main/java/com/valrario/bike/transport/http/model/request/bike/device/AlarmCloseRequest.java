/*
 * Adds no fields to the bike base request; getUrl returns the fixed alarm close endpoint under
 * device v1.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 关闭当前固件的告警信息显示
 */
public class AlarmCloseRequest extends BaseBikeRequest {
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/alarm/close";
    }
}
