/*
 * Paged request whose endpoint depends on the ranking view chosen. The constructor maps a resource
 * id to one of three distance-ranking URLs, and getUrl returns whatever mUrl holds when it is
 * called.
 */
package com.valrario.bike.transport.http.model.request.mine.friends;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;

public class FriendRankRequest extends BasePageRequest {

    private String mUrl = "https://api.ridehub.example/bike/friend/v1/rank/distance/today";
    public FriendRankRequest() {}
    /**
     * R.id.total_rank picks the total endpoint and R.id.month_rank the monthly one; any other id
     * keeps the today default.
     */
    public FriendRankRequest(int rankId) {
        if(rankId == R.id.total_rank){
            setmUrl("https://api.ridehub.example/bike/friend/v1/rank/distance/total");
        } else if(rankId == R.id.month_rank) {
            setmUrl("https://api.ridehub.example/bike/friend/v1/rank/distance/month");
        }
    }

    private int rankType;

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * Replaces any URL the constructor chose, because getUrl reads mUrl each time.
     */
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
	public String getUrl() {
		return mUrl;
	}

    @Override
    public int getErrorRes() {
        return super.getErrorRes();
    }
}
