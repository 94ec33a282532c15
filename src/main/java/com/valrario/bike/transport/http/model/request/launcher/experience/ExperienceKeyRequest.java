package com.valrario.bike.transport.http.model.request.launcher.experience;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class ExperienceKeyRequest extends ARequest {
    private String imei;

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Experience.EXPERIENCE_KEY;
    }
}
