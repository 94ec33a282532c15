/*
 * Request model with no parameters of its own; getUrl returns a fixed friend list endpoint.
 */
package com.valrario.bike.transport.http.model.request.mine.friends;

import com.valrario.bike.transport.http.model.request.base.ARequest;

public class FriendListRequest extends ARequest {

	@Override
	public String getUrl() {
		return "https://api.ridehub.example/bike/friend/v1/list";
	}
}
