/*
 * Extends ArrayData of MessageCenterBean with three unread counters, kept beside whatever
 * ArrayData itself holds, and its accessors only store and return values.
 */
package com.valrario.bike.transport.http.model.response.bike.device;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

public class MessageCenterArray extends ArrayData<MessageCenterBean> {
	/**
	 * The counters default to 0 and are never checked, capped or summed here, so negative or stale
	 * values pass through unchanged.
	 */
	private int unreadNotify;
	private int unreadDevice;
	private int unreadTicket;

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
}
