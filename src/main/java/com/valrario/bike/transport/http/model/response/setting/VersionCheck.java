package com.valrario.bike.transport.http.model.response.setting;

/**
 * this class is the model of the version check response, to store some info
 * about the version of the newest apk
 * 
 */
public class VersionCheck {

	/**
	 * whether there is a new apk online
	 */
	private int hasNewVersion;

	/**
	 * if the user must install the newest version apk, he cannot ignore the
	 * upgrade prompt if it is, otherwise he can choose to ignore the prompt
	 */
	private int isForce;

	/**
	 * detailed data of the apk
	 */
	private VersionInfo info;

	/**
	 * Flags are ints rather than booleans because they mirror the response values; both default to
	 * 0 when absent.
	 */
	public int getHasNewVersion() {
		return hasNewVersion;
	}

	public void setHasNewVersion(int hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}

	/**
	 * Null when the response has no info object, so check before reading apk data.
	 */
	public VersionInfo getInfo() {
		return info;
	}

	public void setInfo(VersionInfo info) {
		this.info = info;
	}

	public int getIsForce() {
		return isForce;
	}

	public void setIsForce(int isForce) {
		this.isForce = isForce;
	}

}
