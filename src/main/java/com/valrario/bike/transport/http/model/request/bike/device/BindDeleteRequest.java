/*
 * Field-less bike request for the bind delete endpoint, overriding getErrorRes to return its own
 * string resource id.
 */
package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

/**
 * 业务：设备解绑
 */
public class BindDeleteRequest extends BaseBikeRequest {

    @Override
    public String getUrl() {
        return "https://appapi.cycling.example/bike/device/v1/bind/delete";
    }

    @Override
    public int getErrorRes() {
        return R.string.device_v1_bind_delete;
    }
}
