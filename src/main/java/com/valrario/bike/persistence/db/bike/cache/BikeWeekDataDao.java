/*
 * Reads and writes cached week summaries for the current user and device through two ORMLite DAOs,
 * one for week rows and one for their day rows. loadCacheData pages back through stored weeks by a
 * date and a count. saveCahceData stores weeks built by BikeWeekDataEntityAdapter; when
 * checkIsExits finds a row with the same owner, device and range, that row and its days are
 * replaced rather than duplicated.
 */
package com.valrario.bike.persistence.db.bike.cache;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.db.bike.BikeWeekDao;
import com.valrario.bike.persistence.db.bike.BikeWeekDayDao;
import com.valrario.bike.persistence.db.bike.BikeWeekDayEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述:周数据缓存dao
 */
public class BikeWeekDataDao implements ICacheDao<List<BikeWeekEntity>> {


    private BikeWeekDao mWeekDao;

    private BikeWeekDayDao mWeekDayDao;

    public BikeWeekDataDao(BikeWeekDao weekDao, BikeWeekDayDao weekDayDao) {
        this.mWeekDao = weekDao;
        this.mWeekDayDao = weekDayDao;
    }

    @Override
    public List<BikeWeekEntity> loadCacheData(HashMap<String, String> params) {
        List<BikeWeekEntity> result = new ArrayList<BikeWeekEntity>();
        String imei = AppState.currentImei;
        String userId = AppState.getInstance().getUserId();
        String date = params.get("date");
        // The num parameter must be present and numeric: a missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException before the try block, so it is not caught here.
        long num = Long.valueOf(params.get("num"));
        try {
            QueryBuilder<BikeWeekEntity, Long> builder = mWeekDao.queryBuilder();
            Where<BikeWeekEntity, Long> where = builder.where();
            where.eq("imei", imei);
            where.and().eq("user_id", userId);
            // The week holding date and those before it, newest first, as the server answers them.
            where.and().le("start_ime", new SelectArg(date));
            // Sorts newest first by the end-date timestamp and keeps at most num rows, so a num of
            // 4 gives at most four weeks.
            builder.orderBy("timestamp", false);
            builder.limit(num);
            result = builder.query();
        } catch (SQLException e) {
            // On a database error, the empty list created above is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds a stored week with the same imei, user, start and end as the given one; it returns
     * null when none matches and also when the query fails.
     */
    private BikeWeekEntity checkIsExits(BikeWeekEntity entity) {
        QueryBuilder<BikeWeekEntity, Long> builder = mWeekDao.queryBuilder();
        Where<BikeWeekEntity, Long> where = builder.where();
        BikeWeekEntity tmp = null;
        try {
            where.eq("imei", entity.getImei());
            where.and().eq("user_id", entity.getUserId());
            where.and().eq("start_ime", entity.getStart());
            where.and().eq("end_time", entity.getEnd());
            tmp = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    @Override
    public void saveCahceData(List<BikeWeekEntity> data) {
        for (BikeWeekEntity weekEntity : data) {
            try {
                BikeWeekEntity tmp = checkIsExits(weekEntity);
                if (tmp == null) {//容错处理
                    mWeekDao.create(weekEntity);
                    // Days are created only after their week, so each day row is written referring
                    // to the stored week.
                    for (BikeWeekDayEntity weekDayEntity : weekEntity.getFakeWeekDays()) {
                        weekDayEntity.setBikeWeek(weekEntity);//保存外键
                        mWeekDayDao.create(weekDayEntity);
                    }
                } else { //不为空的情况下 整周替换为新数据
                    // Old days go first, then the old week, so no day row is left pointing at a
                    // deleted week; the new week and its days are then created.
                    mWeekDayDao.delete(tmp.getWeekDays());
                    mWeekDao.delete(tmp);
                    mWeekDao.create(weekEntity);
                    for (BikeWeekDayEntity weekDayEntity : weekEntity.getFakeWeekDays()) {
                        weekDayEntity.setBikeWeek(weekEntity);//保存外键
                        mWeekDayDao.create(weekDayEntity);
                    }
                }
            } catch (SQLException e) {
                // An error ends work on this week only; the loop goes on with the next one.
                e.printStackTrace();
            }
        }
    }
}
