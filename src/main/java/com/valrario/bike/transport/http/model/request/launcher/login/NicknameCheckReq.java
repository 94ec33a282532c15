package com.valrario.bike.transport.http.model.request.launcher.login;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class NicknameCheckReq extends ARequest {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int getErrorRes() {
        return R.string.user_v2_nickname_check;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Login.USER_NICKNAME_CHECK;
    }
}
