package com.valrario.bike.transport.thirdpart;

/**
 * QQ user profile, parsed by gson from the JSON the QQ SDK returns.
 */
public class TencentUserInfoResponseVo {
	private String nickname;
	private String gender;			//"男" / "女"
	private String figureurl_qq_2;	//100x100 头像

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}
}
