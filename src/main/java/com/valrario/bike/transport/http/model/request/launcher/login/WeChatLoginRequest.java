package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Exchanges the code of a WeChat sign-in for WeChat's access token and openid; grant_type is
 * "authorization_code".
 */
public class WeChatLoginRequest extends ARequest {
    private String appid;
    private String code;
    private String grant_type;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    @Override
    public String getUrl() {
        return HttpConstant.ThirdLogin.WECHAT_HOST;
    }
}
