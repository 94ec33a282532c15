package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class RegRequest extends ARequest {
    private String phone;
    private String password;
    private String smsVerifyCode;
    private String countryCode;
    private String email;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSmsVerifyCode(String smsVerifyCode) {
        this.smsVerifyCode = smsVerifyCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int getErrorRes() {
        return R.string.user_v1_reg;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.USER_REG;
    }
}
