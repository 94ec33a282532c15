package com.valrario.bike.transport.http.model.request.mine.friends;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class FriendAddRequest extends ARequest {
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.Friend.FRIEND_ADD;
    }
}
