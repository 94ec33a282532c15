/*
 * A paged request that extends BasePageRequest, adds a message category and returns a fixed list
 * URL.
 */
package com.valrario.bike.transport.http.model.response.mine;

import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class MessageListRequest extends BasePageRequest {
	/**
	 * Category codes run 1 through 7, but category itself is a plain int, so any value can be set.
	 */
	public static final int MSG_TYPE_SYS = 1;
	public static final int MSG_TYPE_FOLLOW = 2;
	public static final int MSG_TYPE_COMMENT = 3;
	public static final int MSG_TYPE_ZHUAN = 4;
	public static final int MSG_TYPE_PRAISE = 5;
	public static final int MSG_TYPE_DEVICE = 6;
	public static final int MSG_TYPE_WEBSITE = 7;
	private int category;

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Returns the same constant whatever the category or paging values are.
	 */
	@Override
	public String getUrl() {
		return "https://appapi.cycling.example/bike/message/v2/list";
	}
}
