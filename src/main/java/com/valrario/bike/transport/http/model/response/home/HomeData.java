/*
 * Holds a flat set of counters, flags, display strings and ride figures for one home view, each
 * behind a getter and setter with no logic. Ride figures are Strings rather than numbers, so a
 * caller must parse them before doing arithmetic.
 */
package com.valrario.bike.transport.http.model.response.home;

public class HomeData {
	private int deviceNum;
	private int isUser;
	/**
	 * These unread counters repeat those in MessageCenterArray, but the two classes share no code,
	 * so each must be filled separately.
	 */
	private int unreadNotify;
	private int unreadDevice;
	private int unreadTicket;
	private String coverPic;
	private String coverText;
	/**
	 * timeLen is an int whose unit the code does not state, and it defaults to 0.
	 */
	private int timeLen;
	/**
	 * distance and calori start as "0" rather than null, so a reader that never sets them still
	 * gets a displayable zero string. Setting null replaces that default.
	 */
	private String distance = "0";
	private String calori = "0";
	/**
	 * defaultDevice and photo have no initializer and stay null until set, unlike the ride
	 * strings.
	 */
	private String defaultDevice;
	private int defense;
	private String photo;
	private int follow;

	/**
	 * maxSpeed and curSpeed also start as "0", matching distance and calori.
	 */
	private String maxSpeed = "0";
	private String curSpeed = "0";

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCalori() {
		return calori;
	}

	public void setCalori(String calori) {
		this.calori = calori;
	}

	public String getCoverPic() {
		return coverPic;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}

	public String getCoverText() {
		return coverText;
	}

	public void setCoverText(String coverText) {
		this.coverText = coverText;
	}

	public int getTimeLen() {
		return timeLen;
	}

	public void setTimeLen(int timeLen) {
		this.timeLen = timeLen;
	}

	public String getDefaultDevice() {
		return defaultDevice;
	}

	public void setDefaultDevice(String defaultDevice) {
		this.defaultDevice = defaultDevice;
	}

	public int getDefense() {
		return defense;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(int deviceNum) {
		this.deviceNum = deviceNum;
	}

	public int getIsUser() {
		return isUser;
	}

	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}

	public int getUnreadDevice() {
		return unreadDevice;
	}

	public void setUnreadDevice(int unreadDevice) {
		this.unreadDevice = unreadDevice;
	}

	public int getUnreadNotify() {
		return unreadNotify;
	}

	public void setUnreadNotify(int unreadNotify) {
		this.unreadNotify = unreadNotify;
	}

	public int getUnreadTicket() {
		return unreadTicket;
	}

	public void setUnreadTicket(int unreadTicket) {
		this.unreadTicket = unreadTicket;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getCurSpeed() {
		return curSpeed;
	}

	public void setCurSpeed(String curSpeed) {
		this.curSpeed = curSpeed;
	}
}
