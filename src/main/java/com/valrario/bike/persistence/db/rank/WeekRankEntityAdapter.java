/*
 * Converts between the network RankResp of FriendBean items and the WeekRankEntity rows cached by
 * WeekRankDataDao. Both directions copy distance, nickname, photo and user id. Entities built here
 * carry the current user's id as mainuser id, so loadCacheData's filter finds them. The date is
 * left unset for saveCahceData to fill in.
 */
package com.valrario.bike.persistence.db.rank;

import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;

import java.util.ArrayList;
import java.util.List;

public class WeekRankEntityAdapter implements
        ICacheEntityAdapter<List<WeekRankEntity>, RankResp<FriendBean>> {

    public WeekRankEntityAdapter() {
    }

    @Override
    public Class getEntityType() {
        return WeekRankEntity.class;
    }

    @Override
    public RankResp<FriendBean> transformFromEntity(List<WeekRankEntity> entity) {
        RankResp<FriendBean> response = new RankResp<FriendBean>();
        ArrayList<FriendBean> data = new ArrayList<FriendBean>();
        for (WeekRankEntity trEntity : entity) {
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
    public List<WeekRankEntity> transformToEntity(RankResp<FriendBean> response) {
        List<WeekRankEntity> data = new ArrayList<WeekRankEntity>();

        for (FriendBean bean : response.getList()) {
            WeekRankEntity entity = new WeekRankEntity();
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
