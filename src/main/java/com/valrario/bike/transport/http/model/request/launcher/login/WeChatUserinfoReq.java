package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class WeChatUserinfoReq extends ARequest {
    private String access_token;
    private String openid;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    @Override
    public String getUrl() {
        return HttpConstant.ThirdLogin.WECHAT_USERINFO;
    }
}
