/*
 * Holds a version-check result as two int flags and a nested BleVersionInfo, read and written
 * through plain getters and setters with no logic.
 */
package com.valrario.bike.transport.http.model.response.bike.device;

public class BleVersionCheck {
	/**
	 * Both flags start at 0 and info at null until set, and nothing here checks their values.
	 */
	private int hasNewVersion;
	private int isForce;
	private BleVersionInfo info;

	public int getHasNewVersion() {
		return hasNewVersion;
	}

	public void setHasNewVersion(int hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}

	public int getIsForce() {
		return isForce;
	}

	public void setIsForce(int isForce) {
		this.isForce = isForce;
	}

	public BleVersionInfo getInfo() {
		return info;
	}

	public void setInfo(BleVersionInfo info) {
		this.info = info;
	}
}
