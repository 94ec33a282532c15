/*
 * Request model with no parameters of its own; getUrl returns a fixed weibo friend list endpoint.
 */
package com.valrario.bike.transport.http.model.request.ridetimeline;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class WeiboFriendListReq extends ARequest {
    @Override
    public String getUrl() {
        return "https://api.ridehub.example/bike/user/v2/weibo/friend/list";
    }
}
