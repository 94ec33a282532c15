package com.valrario.bike.transport.http.model.request.mine.info;

import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Fixed profile endpoint. Without a userId it asks for the signed-in user's own profile.
 */
public class UserInfoRequest extends ARequest {

	private String userId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return "https://api.ridehub.example/bike/user/v1/profile";
	}
}
