package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class WeChatLoginRequest extends ARequest {
    @Override
    public String getUrl() {
        return HttpConstant.ThirdLogin.WECHAT_HOST;
    }
}
