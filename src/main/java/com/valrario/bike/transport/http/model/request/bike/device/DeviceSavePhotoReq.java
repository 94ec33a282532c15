package com.valrario.bike.transport.http.model.request.bike.device;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

public class DeviceSavePhotoReq extends BaseBikeRequest {
    private String photo;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Device.DEVICE_SAVE_PHOTO;
    }
}
