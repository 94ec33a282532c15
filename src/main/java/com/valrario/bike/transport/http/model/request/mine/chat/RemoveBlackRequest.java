package com.valrario.bike.transport.http.model.request.mine.chat;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class RemoveBlackRequest extends ARequest {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Chat.REMOVE_BLACK;
    }
}
