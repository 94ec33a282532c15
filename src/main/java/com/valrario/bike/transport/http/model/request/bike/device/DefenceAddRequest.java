/*
 * Field-less bike request for the defence add endpoint, overriding getErrorRes to return its own
 * string resource id.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：开启设备防盗
 */
public class DefenceAddRequest extends BaseBikeRequest {

    @Override
    public int getErrorRes() {
        return R.string.device_v1_defence;
    }

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/defence/add";
    }
}
