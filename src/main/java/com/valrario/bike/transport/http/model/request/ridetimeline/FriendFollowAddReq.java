package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.base.ARequest;

public class FriendFollowAddReq extends ARequest {
    private int friendId;

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    @Override
    public String getUrl() {
        return HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD;
    }
}
