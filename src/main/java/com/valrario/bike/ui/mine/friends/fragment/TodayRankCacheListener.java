/*
 * Cache callback tied to a TodayRankFragment; the qualified super call binds it to the given
 * HttpCacheService instance, which therefore must not be null.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;

class TodayRankCacheListener extends HttpCacheService.BaseCacheListener<Data<RankResp<FriendBean>>> {
    final TodayRankFragment fragment;

    TodayRankCacheListener(TodayRankFragment todayRankFragment, HttpCacheService httpCacheService) {
        // BaseCacheListener is an inner class of HttpCacheService
        httpCacheService.super();
        fragment = todayRankFragment;
    }
}
