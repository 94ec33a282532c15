/*
 * Field-less bike request whose getUrl returns the fixed app setting bleversion check endpoint.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * APP 查询蓝牙版本
 */
public class BleVerCheckReq extends BaseBikeRequest {

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/app/setting/v1/bleversion/check";
    }
}
