package com.valrario.bike.transport.http.model.response.launcher.login;

import com.valrario.bike.transport.http.model.response.base.data.SimpleData;

/**
 * WeChat token answer: the access token, the user's openid in this app and unionid across the
 * maker's apps; errcode and errmsg are set on failure.
 */
public class WeChatResp extends SimpleData {
    private String errcode;
    private String errmsg;
    private String access_token;
    private String openid;
    private String unionid;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
