package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class DeviceListRequest extends BasePageRequest {
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Device.DEVICE_V1_LIST;
    }
}
