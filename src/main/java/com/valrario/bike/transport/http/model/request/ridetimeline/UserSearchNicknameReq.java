package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class UserSearchNicknameReq extends ARequest {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.USER_SEARCH_NICKNAME;
    }
}
