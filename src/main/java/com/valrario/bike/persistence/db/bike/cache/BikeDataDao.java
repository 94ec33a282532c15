/*
 * Caches daily riding summaries and their segments in the local database for the current device
 * and user. loadCacheData reads a page of days older than a given date; saveCahceData writes
 * incoming days, replacing any stored day with the same device, user and date along with its
 * segments. Both work through the two ORMLite DAOs given to the constructor, and every
 * SQLException is printed and swallowed rather than passed on.
 */
package com.valrario.bike.persistence.db.bike.cache;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.db.bike.BikeDataMapping;
import com.valrario.bike.persistence.db.bike.BikeDayDao;
import com.valrario.bike.persistence.db.bike.BikeDayEntity;
import com.valrario.bike.persistence.db.bike.BikeSegmentDao;
import com.valrario.bike.persistence.db.bike.BikeSegmentEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BikeDataDao implements ICacheDao<List<BikeDayEntity>> {
    private BikeDayDao mDayDao;
    private BikeSegmentDao mSegmentDao;

    public BikeDataDao(BikeDayDao dayDao,BikeSegmentDao segmentDao){
        this.mDayDao=dayDao;
        this.mSegmentDao=segmentDao;
    }

    /**
     * params must hold "date" and a numeric "num"; a missing or non-numeric num throws
     * NumberFormatException before any query. The filter uses the imei and user id in AppState,
     * and lt keeps the day of date itself out. On SQLException the empty list is returned.
     */
    @Override
    public List<BikeDayEntity> loadCacheData(HashMap<String, String> params) {
        List<BikeDayEntity> list=new ArrayList<BikeDayEntity>();
        String imei = AppState.currentImei;
        String userId= AppState.getInstance().getUserId();
        String date=params.get("date");
        long num=Long.valueOf(params.get("num"));

        try {
            QueryBuilder<BikeDayEntity, Long> queryBuilder=mDayDao.queryBuilder();
            Where<BikeDayEntity,Long> where=queryBuilder.where();
            where.eq(BikeDataMapping.IMEI, imei);
            where.and().eq(BikeDataMapping.USER_ID, userId);
            where.and().lt(BikeDataMapping.TIMESTAMP, DateUtils.parseDateToMillis(date));

            // The num latest days before date, newest first, as the server answers them.
            queryBuilder.orderBy(BikeDataMapping.TIMESTAMP, false);
            queryBuilder.limit(num);
            list=queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Finds the stored day for the entity's own imei, user id and date; null means none matched or
     * the query failed.
     */
    private BikeDayEntity checkIsExits(BikeDayEntity entity){
        BikeDayEntity dayEntity=null;
        QueryBuilder<BikeDayEntity, Long> queryBuilder=mDayDao.queryBuilder();
        Where<BikeDayEntity,Long> where=queryBuilder.where();
        try {
            where.eq(BikeDataMapping.IMEI, entity.getImei());
            where.and().eq(BikeDataMapping.USER_ID, entity.getUserId());
            where.and().eq(BikeDataMapping.DATE, entity.getDate());

            dayEntity= queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dayEntity;
    }

    /**
     * Each day is handled on its own: a failure is printed and the loop moves on, so days saved
     * earlier stay saved.
     */
    @Override
    public void saveCahceData(List<BikeDayEntity> datas) {
        //遍历所有的数据，如果发现时间相同有冲突的数据，则更新bike_segment
        for(BikeDayEntity entity:datas){
            try {
                BikeDayEntity dayEntity=checkIsExits(entity);
                if(dayEntity==null){
                    // The day is created before its segments, and each segment gets a reference
                    // back to it through setBikeDay.
                    mDayDao.create(entity);
                    for(BikeSegmentEntity segment:entity.getFakeSegment()){
                        segment.setBikeDay(entity);
                        mSegmentDao.create(segment);
                    }
                }else{
                    // A cached day is replaced whole, so its totals and all of its segments
                    // follow the incoming data.
                    mSegmentDao.delete(dayEntity.getSegments());
                    mDayDao.delete(dayEntity);
                    mDayDao.create(entity);
                    for(BikeSegmentEntity segment:entity.getFakeSegment()){
                        segment.setBikeDay(entity);
                        mSegmentDao.create(segment);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
