/*
 * A generic list response over ArrayData of T that adds a UserRankInfo, today's ride data and a
 * rank limit.
 */
package com.valrario.bike.transport.http.model.response.mine;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.friends.TodayRideData;
import com.valrario.bike.transport.http.model.response.mine.friends.UserRankInfo;

/**
 * T is left open, so one class serves any item type. info and todayRideData start null and
 * rankLimit starts at 0.
 */
public class RankResp<T> extends ArrayData<T> {

	private UserRankInfo info;
	private TodayRideData todayRideData;
	/**
	 * rankLimit is only stored; nothing here trims the inherited list to it.
	 */
	private int rankLimit;

	public UserRankInfo getInfo() {
		return info;
	}

	public void setInfo(UserRankInfo info) {
		this.info = info;
	}

	public TodayRideData getTodayRideData() {
		return todayRideData;
	}

	public void setTodayRideData(TodayRideData todayRideData) {
		this.todayRideData = todayRideData;
	}

	public int getRankLimit() {
		return rankLimit;
	}

	public void setRankLimit(int rankLimit) {
		this.rankLimit = rankLimit;
	}
}
