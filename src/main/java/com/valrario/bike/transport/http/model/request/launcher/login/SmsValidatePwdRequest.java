package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Checks the sms code of a password reset; the answer carries the token for PwdResetRequest.
 */
public class SmsValidatePwdRequest extends ARequest {
    private String phone;
    private String smsVerifyCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsVerifyCode(String smsVerifyCode) {
        this.smsVerifyCode = smsVerifyCode;
    }

    @Override
    public int getErrorRes() {
        return R.string.user_v1_password_forget;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.PASSWORD_FORGET;
    }
}
