package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class CheckVersionRequest extends ARequest {
    private String version;

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Setting.CHECK_VERSION;
    }
}
