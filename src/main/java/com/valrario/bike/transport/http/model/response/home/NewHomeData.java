/*
 * Extends ArrayData of Recommend with an ad list, a live list and a live count.
 */
package com.valrario.bike.transport.http.model.response.home;

import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;

import java.util.ArrayList;

public class NewHomeData extends ArrayData<Recommend> {

	private ArrayList<Ad> adList;
	private ArrayList<Live> liveList;
	/**
	 * liveCount is a separate field, not derived from liveList, so it can differ from
	 * liveList.size(). Both lists start null.
	 */
	private int liveCount;

	public ArrayList<Ad> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<Ad> adList) {
		this.adList = adList;
	}

	public int getLiveCount() {
		return liveCount;
	}

	public void setLiveCount(int liveCount) {
		this.liveCount = liveCount;
	}

	public ArrayList<Live> getLiveList() {
		return liveList;
	}

	public void setLiveList(ArrayList<Live> liveList) {
		this.liveList = liveList;
	}
}
