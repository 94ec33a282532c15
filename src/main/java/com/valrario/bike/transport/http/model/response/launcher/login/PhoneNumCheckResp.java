/*
 * Wraps one int exist flag, which defaults to 0 until set.
 */
package com.valrario.bike.transport.http.model.response.launcher.login;

public class PhoneNumCheckResp {
	private int exist;

	public int getExist() {
		return exist;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}
}
