package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class SmsValidateRequest extends ARequest {
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.SMS_VALIDATE_SEND;
    }
}
