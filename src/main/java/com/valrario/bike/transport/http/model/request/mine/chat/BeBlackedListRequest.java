/*
 * Request model with no parameters of its own; getUrl returns a fixed user blacked-list endpoint.
 */
package com.valrario.bike.transport.http.model.request.mine.chat;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class BeBlackedListRequest extends ARequest {

    @Override
    public String getUrl() {
        return "https://api.ridehub.example/bike/user/v1/blacked/list";
    }
}
