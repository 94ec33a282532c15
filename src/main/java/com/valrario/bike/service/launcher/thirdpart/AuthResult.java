package com.valrario.bike.service.launcher.thirdpart;

import java.io.Serializable;

/**
 * Outcome of a third-party authorization that did not complete, broadcast with a description.
 */
public enum AuthResult implements Serializable {
	AUTH_EXCEPTION("Authorization error"),		//授权异常
	AUTH_CANCEL("Authorization cancelled");			//取消授权

	private String des;

	AuthResult(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
