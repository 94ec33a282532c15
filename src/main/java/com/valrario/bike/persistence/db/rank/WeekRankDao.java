/*
 * Typed ORMLite DAO for WeekRankEntity rows keyed by Long. WeekRankDataDao wraps it to read, save,
 * count and clear cached week-rank rows.
 */
package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class WeekRankDao extends BaseDaoImpl<WeekRankEntity, Long> {

    /**
     * Without a ConnectionSource, the DAO must have one set and be initialized before it can run
     * any query.
     */
    public WeekRankDao(Class<WeekRankEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public WeekRankDao(ConnectionSource connectionSource, Class<WeekRankEntity> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes its table mapping from the given DatabaseTableConfig instead of reading annotations on
     * the entity class.
     */
    public WeekRankDao(ConnectionSource connectionSource,
            DatabaseTableConfig<WeekRankEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}
