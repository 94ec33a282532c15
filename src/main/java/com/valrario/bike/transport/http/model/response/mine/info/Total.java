package com.valrario.bike.transport.http.model.response.mine.info;

/**
 * this entity class is part of the class <code>UserResponse</code>, to store
 * the data of a record (like mileage, duration of riding, etc.) plus the follow
 * relationship of the user.
 * 
 */
public class Total {

	/**
	 * riding duration
	 */
	private long timeLen;

	/**
	 * distance
	 */
	private String distance;

	/**
	 * Kept as a string, like distance, so whatever formatting the server sends is shown unchanged.
	 */
	private String calori;

	/**
	 * unread message count
	 */
	private int unread;

	/**
	 * how many users does the user follow
	 */
	private int followCount;

	/**
	 * how many users are following the user
	 */
	private int followerCount;

	/**
	 * follow relation between the viewer and the user
	 */
	private int relation;

	/**
	 * Plain accessors; the fields are filled from the response JSON by field name, so renaming a
	 * field breaks mapping.
	 */
	public long getTimeLen() {
		return timeLen;
	}

	public void setTimeLen(long timeLen) {
		this.timeLen = timeLen;
	}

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

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

}
