package com.valrario.bike.transport.http.model.request.mine.info;

import com.valrario.bike.transport.http.model.request.base.ARequest;

/**
 * Fixed profile endpoint. No request parameters are declared in this class.
 */
public class UserInfoRequest extends ARequest {

	@Override
	public String getUrl() {
		return "https://api.ridehub.example/bike/user/v1/profile";
	}
}
