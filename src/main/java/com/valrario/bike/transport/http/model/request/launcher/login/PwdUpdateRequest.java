package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class PwdUpdateRequest extends ARequest {
    private String password;
    private String newPassword;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.PASSWORD_UPDATE;
    }
}
