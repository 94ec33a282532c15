package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class PwdForgetRequest extends ARequest {
    @Override
    public String getUrl() {
        return HttpConstant.Login.PASSWORD_FORGET;
    }
}
