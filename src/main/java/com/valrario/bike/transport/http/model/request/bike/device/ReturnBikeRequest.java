/*
 * Field-less bike request for the return endpoint whose getErrorRes returns the same string
 * resource as DeviceWithdrawReq.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：退车
 */
public class ReturnBikeRequest extends BaseBikeRequest{
    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/return";
    }

    @Override
    public int getErrorRes() {
        return R.string.device_v1_withdraw;
    }
}
