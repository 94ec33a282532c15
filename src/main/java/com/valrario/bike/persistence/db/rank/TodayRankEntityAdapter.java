/*
 * Converts between the network RankResp of FriendBean items and the TodayRankEntity rows cached by
 * TodayRankDataDao. Both directions copy distance, nickname, photo and user id. Entities built
 * here carry the current user's id as mainuser id, so loadCacheData's filter finds them. The date
 * is left unset for saveCahceData to fill in.
 */
package com.valrario.bike.persistence.db.rank;

import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;

import java.util.ArrayList;
import java.util.List;

public class TodayRankEntityAdapter implements
        ICacheEntityAdapter<List<TodayRankEntity>, RankResp<FriendBean>> {

    public TodayRankEntityAdapter() {
    }

    @Override
    public Class getEntityType() {
        return TodayRankEntity.class;
    }

    @Override
    public RankResp<FriendBean> transformFromEntity(List<TodayRankEntity> entity) {
        RankResp<FriendBean> response = new RankResp<FriendBean>();
        ArrayList<FriendBean> data = new ArrayList<FriendBean>();
        for (TodayRankEntity trEntity : entity) {
            FriendBean bean = new FriendBean();
            bean.setDistance(trEntity.getDistance());
            bean.setNickname(trEntity.getNickname());
            bean.setPhoto(trEntity.getPhoto());
            bean.setUserId(trEntity.getUserId());
            data.add(bean);
        }
        response.setList(data);
        return response;
    }

    @Override
    public List<TodayRankEntity> transformToEntity(RankResp<FriendBean> response) {
        List<TodayRankEntity> data = new ArrayList<TodayRankEntity>();

        for (FriendBean bean : response.getList()) {
            TodayRankEntity entity = new TodayRankEntity();
            entity.setDistance(bean.getDistance());
            entity.setMainUserId(Integer.valueOf(AppState.getInstance().getUserId()));
            entity.setNickname(bean.getNickname());
            entity.setPhoto(bean.getPhoto());
            entity.setUserId(bean.getUserId());
            data.add(entity);
        }

        return data;
    }

}
