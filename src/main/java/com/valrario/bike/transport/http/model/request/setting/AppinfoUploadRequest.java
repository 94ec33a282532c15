package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class AppinfoUploadRequest extends ARequest {
    @Override
    public String getUrl() {
        return HttpConstant.APPINFO_UPLOAD;
    }
}
