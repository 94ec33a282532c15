/*
 * Caches week-rank rows in the local database through a WeekRankDao and scopes reads and counts to
 * the current AppState user. WeekRankEntityAdapter tags rows with that user's id before
 * saveCahceData inserts them. loadCacheData reads them back, and deleteTable clears the whole
 * table.
 */
package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.base.cache.ICacheDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeekRankDataDao implements ICacheDao<List<WeekRankEntity>> {

    private WeekRankDao mDao;

    public WeekRankDataDao(WeekRankDao mDao) {
        this.mDao = mDao;
    }

    @Override
    public List<WeekRankEntity> loadCacheData(HashMap<String, String> params) {
        List<WeekRankEntity> result = new ArrayList<WeekRankEntity>();
        int userId = Integer.valueOf(AppState.getInstance().getUserId());
        try {
            QueryBuilder<WeekRankEntity, Long> queryBuilder = mDao.queryBuilder();
            queryBuilder.where().eq("mainuser_id", userId);
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void saveCahceData(List<WeekRankEntity> data) {
        for (WeekRankEntity entity : data) {
            try {
                if (entity.getDate() == null) {
                    entity.setDate("2015-01-01");
                }
                mDao.queryForEq("mainuser_id", entity.getMainUserId());
                // createIfNotExists inserts the entity only when no row with its id exists yet.
                mDao.createIfNotExists(entity);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    public void deleteTable() {
        try {
            // Removes the rows of every user, not just the current one.
            mDao.executeRawNoArgs("delete from weekrank");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int queryTableRecords() {
        int count = 0;
        QueryBuilder<WeekRankEntity, Long> queryBuilder = mDao.queryBuilder();
        Where<WeekRankEntity, Long> where = queryBuilder.where();
        try {
            where.eq("mainuser_id", AppState.getInstance().getUserId());
            // The long count is narrowed to int, and the method returns 0 if counting throws
            // SQLException.
            count = (int) queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

}
