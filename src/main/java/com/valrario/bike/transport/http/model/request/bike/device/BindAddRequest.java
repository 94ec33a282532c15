/*
 * Field-less bike request for the bind add endpoint that also overrides getErrorRes with its own
 * string resource.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：设备绑定
 */
public class BindAddRequest extends BaseBikeRequest{
    @Override
    public int getErrorRes() {
        return R.string.device_v1_bind_add;
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/bind/add";
    }
}
