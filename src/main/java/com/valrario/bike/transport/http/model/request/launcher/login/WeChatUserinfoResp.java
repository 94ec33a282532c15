package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.transport.http.model.response.base.data.SimpleData;

/**
 * WeChat user info; sex 1 is male, 2 female. errcode and errmsg are set on failure.
 */
public class WeChatUserinfoResp extends SimpleData {
    private String errcode;
    private String errmsg;
    private String nickname;
    private int sex;
    private String headimgurl;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
