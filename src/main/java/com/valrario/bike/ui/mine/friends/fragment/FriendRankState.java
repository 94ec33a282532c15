package com.valrario.bike.ui.mine.friends.fragment;

import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.transport.http.model.response.mine.friends.UserRankInfo;

import java.util.ArrayList;

/**
 * 好友排行页的状态
 */
@Deprecated
public class FriendRankState {

	/** 用户在好友排行榜的排名 */
	public int rank = 0;

	/** 好友总数 */
	public int total = 0;

	/** 好友列表 */
	public ArrayList<FriendBean> friendList = new ArrayList<FriendBean>();

	/** 排行榜实体 */
	public UserRankInfo userRankInfo = new UserRankInfo();

	/**
	 * 设置排名
	 */
	public void setRankData(UserRankInfo userRankInfo, ArrayList<FriendBean> friendList, int total) {
		// Both the info and the list are copied, so later changes to the caller's objects do not
		// reach this state.
		setUserRankInfo(userRankInfo);
		setFriendList(friendList);
		this.total = total;
	}

	/**
	 * 设置用户排名信息
	 */
	public void setUserRankInfo(UserRankInfo rankBean) {
		// Field-by-field copy of the six fields shown; any field not copied here is left at its
		// default. A reply without personal rank info keeps none.
		if (rankBean == null) {
			userRankInfo = null;
			return;
		}
		UserRankInfo clone = new UserRankInfo();
		clone.setDistance(rankBean.getDistance());
		clone.setNickname(rankBean.getNickname());
		clone.setRank(rankBean.getRank());
		clone.setRankTips(rankBean.getRankTips());
		clone.setPhoto(rankBean.getPhoto());
		clone.setUserId(rankBean.getUserId());
		userRankInfo = clone;
	}

	/**
	 * 设置好友列表
	 */
	public void setFriendList(ArrayList<FriendBean> rankList) {
		// Copying the list keeps caller edits from reaching friendList; a null rankList throws.
		friendList = new ArrayList<FriendBean>(rankList);
	}
}
