package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;

/**
 * Login with a QQ, Weibo or WeChat account; accountType is a ThirdLoginType string.
 * It is a LoginRequest so that LoginService.login handles it the same way.
 */
public class ThirdLoginRequest extends LoginRequest {
    private String thirdId;
    private String accessToken;
    private String accountType;

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.THIRD_LOGIN;
    }
}
