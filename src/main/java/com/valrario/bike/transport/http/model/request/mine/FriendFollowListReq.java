package com.valrario.bike.transport.http.model.request.mine;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class FriendFollowListReq extends BasePageRequest {
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.User.FRIEND_FOLLOW_LIST;
    }
}
