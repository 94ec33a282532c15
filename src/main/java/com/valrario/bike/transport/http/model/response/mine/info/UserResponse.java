package com.valrario.bike.transport.http.model.response.mine.info;

/**
 * this class is the model of the user profile response, to store some useful
 * user info
 * 
 */
public class UserResponse {

	/**
	 * user info
	 */
	private User info;

	/**
	 * user stat info
	 */
	private Total total;

	/**
	 * count of not sync'ed device message
	 */
	private int unreadDevice;

	/**
	 * count of unread notifications
	 */
	private int unreadNotify;

	/**
	 * count of message sent by customer service which have not been read
	 */
	private int unreadTicket;

	/**
	 * Getters may return null when the response has no info or total object.
	 */
	public User getInfo() {
		return info;
	}

	public void setInfo(User info) {
		this.info = info;
	}

	public Total getTotal() {
		return total;
	}

	public void setTotal(Total total) {
		this.total = total;
	}

	/**
	 * The three unread counts default to 0 when absent from the response.
	 */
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
