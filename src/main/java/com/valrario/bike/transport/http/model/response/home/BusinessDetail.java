/*
 * Base holder for a comment count, a favorite status and three URL strings, which ActivityDetail
 * extends and so inherits these accessors.
 */
package com.valrario.bike.transport.http.model.response.home;

import java.io.Serializable;

/**
 * It holds only primitives and Strings, so subclasses can serialize these fields along with their
 * own.
 */
public class BusinessDetail implements Serializable {
	private int commentNum;
	private int favoriteStatus;
	/**
	 * The three URLs start null and are stored as given, with no format check.
	 */
	private String mobileUrl;
	private String inlineUrl;
	private String shareUrl;

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public String getInlineUrl() {
		return inlineUrl;
	}

	public void setInlineUrl(String inlineUrl) {
		this.inlineUrl = inlineUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
