/*
 * Bike request for the lost add endpoint that carries an int status, left at 0 until setStatus is
 * called, and overrides getErrorRes with its own string resource id.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：开启失控（丢车）模式
 */
public class DeviceLostAddReq extends BaseBikeRequest {

    private int status;

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/lost/add";
    }

    @Override
    public int getErrorRes() {
        return R.string.device_v1_lost_add;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
