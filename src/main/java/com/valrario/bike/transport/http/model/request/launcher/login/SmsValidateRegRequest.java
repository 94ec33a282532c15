package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class SmsValidateRegRequest extends ARequest {
    private String phone;
    private String countryCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public int getErrorRes() {
        return R.string.user_v1_sms_send_reg;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.SMS_VALIDATE_SEND_REG;
    }
}
