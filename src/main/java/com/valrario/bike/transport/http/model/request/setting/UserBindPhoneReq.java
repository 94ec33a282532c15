package com.valrario.bike.transport.http.model.request.setting;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class UserBindPhoneReq extends ARequest {
    private String phone;
    private String smsVerifyCode;
    private String password;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsVerifyCode(String smsVerifyCode) {
        this.smsVerifyCode = smsVerifyCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getUrl() {
        return HttpConstant.User.USER_BIND_PHONE;
    }
}
