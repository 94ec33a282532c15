package com.valrario.bike.transport.thirdpart;

/**
 * QQ login answer, parsed by gson from the JSON the QQ SDK returns.
 */
public class QQAuthorizeResp {
	private String openid;
	private String access_token;
	private String expires_in;		//秒

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}
}
