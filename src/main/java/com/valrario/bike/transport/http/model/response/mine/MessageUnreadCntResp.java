/*
 * Holds unread message counts for several kinds plus a hasDevice flag, each an int with a getter
 * and setter.
 */
package com.valrario.bike.transport.http.model.response.mine;

public class MessageUnreadCntResp {

	private int hasDevice;
	/**
	 * Most of these count fields match the MSG_TYPE constants in MessageListRequest by name.
	 * person has no constant and website has no field, and nothing in code links the two.
	 */
	private int comment;
	/**
	 * No total is kept, so a caller that wants one must sum the fields.
	 */
	private int device;
	private int follow;
	private int person;
	private int praise;
	private int sys;
	private int zhuan;

	public int getSys() {
		return sys;
	}

	public void setSys(int sys) {
		this.sys = sys;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getZhuan() {
		return zhuan;
	}

	public void setZhuan(int zhuan) {
		this.zhuan = zhuan;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public int getPerson() {
		return person;
	}

	public void setPerson(int person) {
		this.person = person;
	}

	public int getHasDevice() {
		return hasDevice;
	}

	public void setHasDevice(int hasDevice) {
		this.hasDevice = hasDevice;
	}
}
