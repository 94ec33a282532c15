/*
 * Serves friend ranking lists for three periods, each cached in its own table chosen by an integer
 * tag: 0 for today, 1 for the week, 2 for the total. fetchRankListDataOrCahce checks the network
 * and the number of cached rows before handing off to the inherited fetchCacheDataOnNoNetwork.
 * deleteCacheTable and queryTableRecords map the same tag to the matching DAO from
 * PersistenceManager.
 */
package com.valrario.bike.service.mine;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.persistence.db.rank.TodayRankDataDao;
import com.valrario.bike.persistence.db.rank.TodayRankEntity;
import com.valrario.bike.persistence.db.rank.TotalRankDataDao;
import com.valrario.bike.persistence.db.rank.TotalRankEntity;
import com.valrario.bike.persistence.db.rank.WeekRankDataDao;
import com.valrario.bike.persistence.db.rank.WeekRankEntity;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;

public class RankService extends HttpCacheService {

    public RankService(Context context) {
        super(context);
    }

    public void fetchRankListDataOrCahce(FriendRankRequest request, ICacheEntityAdapter cacheEntity, TypeToken<Data<RankResp<FriendBean>>> type,
            CacheListener<Data<RankResp<FriendBean>>> callback,
            final UICallbackListener<Data<RankResp<FriendBean>>> uiCallback, final int tag) {
        // The condition reduces to: offline and request.getStart() not below the cached row count.
        // Online always passes, and the row count is only queried when offline. Example: offline
        // with 20 cached rows, start 0 goes on to the cache while start 20 reports NETWORK_ERROR.
        if(!isNetConnected() && !(!isNetConnected() && (request.getStart() < queryTableRecords(tag)))){
            uiCallback.handleError(ErrorCode.NETWORK_ERROR);
            return;
        }
        super.fetchCacheDataOnNoNetwork(request, cacheEntity, type, callback, uiCallback);
    }

    /**
     * Returns the result of isNetConnected unchanged.
     */
    public boolean netConnection() {
        boolean net;
        if (isNetConnected()) {
            net = true;
        } else {
            net = false;
        }
        return net;
    }

    /**
     * Clears only while online, so cached rows stay readable offline; tags outside 0 to 2 clear
     * nothing, unlike queryTableRecords, which sends them to the total table.
     */
    public void deleteCacheTable(final int tag) {
        if (isNetConnected()) {
            switch (tag) {
                case 0:
                    ((TodayRankDataDao) PersistenceManager.getInstance().getCacheDao(TodayRankEntity.class)).deleteTable();
                    break;
                case 1:
                    ((WeekRankDataDao) PersistenceManager.getInstance().getCacheDao(WeekRankEntity.class)).deleteTable();
                    break;
                case 2:
                    ((TotalRankDataDao) PersistenceManager.getInstance().getCacheDao(TotalRankEntity.class)).deleteTable();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Any tag other than 0 or 1 counts rows in the total table.
     */
    public int queryTableRecords(final int tag){
        if(tag == 0){
            return ((TodayRankDataDao) PersistenceManager.getInstance().getCacheDao(TodayRankEntity.class)).queryTableRecords();
        } else if (tag == 1) {
            return ((WeekRankDataDao) PersistenceManager.getInstance().getCacheDao(WeekRankEntity.class)).queryTableRecords();
        } else {
            return ((TotalRankDataDao) PersistenceManager.getInstance().getCacheDao(TotalRankEntity.class)).queryTableRecords();
        }
        
    }
    
}
