/*
 * Wraps one int flag, isFull, which starts at 0, with a getter and setter.
 */
package com.valrario.bike.transport.http.model.response.home;

public class ActivityIsFullResp {
	private int isFull;

	public int getIsFull() {
		return isFull;
	}

	public void setIsFull(int isFull) {
		this.isFull = isFull;
	}
}
