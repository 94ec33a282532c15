/*
 * Carries an activity's details on top of the comment count, favorite status and URLs inherited
 * from BusinessDetail, adding an id, name, capacity, apply flags, statuses and links. Every member
 * is a field with a getter and setter, and there is no validation or rule tying one field to
 * another.
 */
package com.valrario.bike.transport.http.model.response.home;

import java.io.Serializable;

/**
 * Implements Serializable again, though BusinessDetail already does. Its own fields are all
 * primitives or Strings, so they serialize with no extra handling.
 */
public class ActivityDetail extends BusinessDetail implements Serializable {
	private int activityId;
	private String activityName;
	/**
	 * maxNum is stored as given; nothing here compares it with any count of applicants.
	 */
	private int maxNum;
	private int isPrice;
	private int isApply;
	private int applyStatus;
	private int applyEndStatus;
	private int activityStatus;
	/**
	 * redirectUrl and otherApplyLink start null and are not checked as URLs.
	 */
	private String redirectUrl;
	/**
	 * isOtherApply and otherApplyLink are independent, so setting one neither sets nor clears the
	 * other.
	 */
	private int isOtherApply;
	private String otherApplyLink;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public int getIsPrice() {
		return isPrice;
	}

	public void setIsPrice(int isPrice) {
		this.isPrice = isPrice;
	}

	public int getIsApply() {
		return isApply;
	}

	public void setIsApply(int isApply) {
		this.isApply = isApply;
	}

	public int getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(int applyStatus) {
		this.applyStatus = applyStatus;
	}

	public int getApplyEndStatus() {
		return applyEndStatus;
	}

	public void setApplyEndStatus(int applyEndStatus) {
		this.applyEndStatus = applyEndStatus;
	}

	public int getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public int getIsOtherApply() {
		return isOtherApply;
	}

	public void setIsOtherApply(int isOtherApply) {
		this.isOtherApply = isOtherApply;
	}

	public String getOtherApplyLink() {
		return otherApplyLink;
	}

	public void setOtherApplyLink(String otherApplyLink) {
		this.otherApplyLink = otherApplyLink;
	}
}
