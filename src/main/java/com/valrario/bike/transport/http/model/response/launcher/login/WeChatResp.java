package com.valrario.bike.transport.http.model.response.launcher.login;

import com.valrario.bike.transport.http.model.response.base.data.SimpleData;

/**
 * WeChat token answer; errcode and errmsg are set on failure.
 */
public class WeChatResp extends SimpleData {
    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
