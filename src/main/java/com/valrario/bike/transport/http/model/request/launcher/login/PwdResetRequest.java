package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class PwdResetRequest extends ARequest {
    private String phone;
    private String bikeToken;
    private String newPassword;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBikeToken(String bikeToken) {
        this.bikeToken = bikeToken;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public int getErrorRes() {
        return R.string.user_v1_password_reset;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.PASSWORD_RESET;
    }
}
