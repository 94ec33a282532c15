/*
 * Caches monthly riding summaries and their per-day rows locally for the current device and user,
 * following the same load and save pattern as the daily cache. Months are matched by imei, user id
 * and their start and end values, and a match is deleted with its days before the incoming month
 * is written. SQLExceptions are printed and swallowed, so callers see an empty list or a partial
 * save instead of an error.
 */
package com.valrario.bike.persistence.db.bike.cache;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.db.bike.BikeDataMapping;
import com.valrario.bike.persistence.db.bike.BikeMonthDao;
import com.valrario.bike.persistence.db.bike.BikeMonthDayDao;
import com.valrario.bike.persistence.db.bike.BikeMonthDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BikeMonthDataDao implements ICacheDao<List<BikeMonthEntity>> {

    private BikeMonthDao mMonthDao;
    private BikeMonthDayDao mMonthDayDao;

    public BikeMonthDataDao(BikeMonthDao monthDao,BikeMonthDayDao dayDao){
        this.mMonthDao=monthDao;
        this.mMonthDayDao=dayDao;
    }

    /**
     * A missing or non-numeric "num" throws NumberFormatException before querying. The start
     * column is compared with the raw date string, bound as a query argument by SelectArg, while
     * the rows are sorted by timestamp.
     */
    @Override
    public List<BikeMonthEntity> loadCacheData(HashMap<String, String> params) {
        List<BikeMonthEntity> list=new ArrayList<BikeMonthEntity>();
        String imei = AppState.currentImei;
        String userId= AppState.getInstance().getUserId();
        String date=params.get("date");
        long num=Long.valueOf(params.get("num"));

        try {
            QueryBuilder<BikeMonthEntity, Long> queryBuilder=mMonthDao.queryBuilder();
            Where<BikeMonthEntity,Long> where=queryBuilder.where();
            where.eq(BikeDataMapping.IMEI, imei);
            where.and().eq(BikeDataMapping.USER_ID, userId);
            // The month holding date and those before it, newest first, as the server answers them.
            where.and().le(BikeDataMapping.START_TIME, new SelectArg(date));
            queryBuilder.orderBy(BikeDataMapping.TIMESTAMP, false);
            queryBuilder.limit(num);
            list=queryBuilder.query();


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the stored month with the entity's imei, user id, start and end, or null when none
     * matches or the query fails.
     */
    private BikeMonthEntity checkIsExits(BikeMonthEntity entity){
        BikeMonthEntity dayEntity=null;
        QueryBuilder<BikeMonthEntity, Long> queryBuilder=mMonthDao.queryBuilder();
        Where<BikeMonthEntity,Long> where=queryBuilder.where();
        try {
            where.eq(BikeDataMapping.IMEI, entity.getImei());
            where.and().eq(BikeDataMapping.USER_ID, entity.getUserId());
            where.and().eq(BikeDataMapping.START_TIME, entity.getStart());
            where.and().eq(BikeDataMapping.END_TIME, entity.getEnd());

            dayEntity= queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dayEntity;
    }

    /**
     * Months are saved one by one; a failure is printed and the rest still go in. A new month row
     * is created before its days so each day can point back to it.
     */
    @Override
    public void saveCahceData(List<BikeMonthEntity> datas) {
        //遍历所有的数据，如果发现时间相同有冲突的数据，则更新bike_month_day
        for(BikeMonthEntity entity:datas){
            try {
                BikeMonthEntity dayEntity=checkIsExits(entity);
                if(dayEntity==null){
                    mMonthDao.create(entity);
                    for(BikeMonthDayEntity segment:entity.getFakeMonthDays()){
                        segment.setBikeMonth(entity);
                        mMonthDayDao.create(segment);
                    }
                }else{
                    // A cached month is replaced whole, so its totals and all of its days
                    // follow the incoming data.
                    mMonthDayDao.delete(dayEntity.getMonthDays());
                    // The old month is removed only after its days are deleted, and the incoming
                    // one is then created in its place.
                    mMonthDao.delete(dayEntity);
                    mMonthDao.create(entity);
                    for(BikeMonthDayEntity segment:entity.getFakeMonthDays()){
                        segment.setBikeMonth(entity);
                        mMonthDayDao.create(segment);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
