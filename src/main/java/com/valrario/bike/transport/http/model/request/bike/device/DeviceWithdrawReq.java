/*
 * Field-less bike request for the withdraw endpoint, overriding getErrorRes to return the device
 * withdraw string resource id.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：设备退车
 */
public class DeviceWithdrawReq extends BaseBikeRequest {
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/withdraw";
    }

    @Override
    public int getErrorRes() {
        return R.string.device_v1_withdraw;
    }
}
