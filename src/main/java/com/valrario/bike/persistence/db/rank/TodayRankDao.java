/*
 * Typed ORMLite DAO for TodayRankEntity rows keyed by Long. TodayRankDataDao wraps it to read,
 * save, count and clear cached today-rank rows.
 */
package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class TodayRankDao extends BaseDaoImpl<TodayRankEntity, Long> {

    /**
     * Without a ConnectionSource, the DAO must have one set and be initialized before it can run
     * any query.
     */
    public TodayRankDao(Class<TodayRankEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public TodayRankDao(ConnectionSource connectionSource, Class<TodayRankEntity> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes its table mapping from the given DatabaseTableConfig instead of reading annotations on
     * the entity class.
     */
    public TodayRankDao(ConnectionSource connectionSource,
            DatabaseTableConfig<TodayRankEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}
