package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

public class DeviceSaveRequest extends BaseBikeRequest {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Device.DEVICE_V1_SAVE;
    }
}
