/*
 * Typed ORMLite DAO for TotalRankEntity rows keyed by Long. TotalRankDataDao wraps it to read,
 * save, count and clear cached total-rank rows.
 */
package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class TotalRankDao extends BaseDaoImpl<TotalRankEntity, Long> {

    /**
     * Without a ConnectionSource, the DAO must have one set and be initialized before it can run
     * any query.
     */
    public TotalRankDao(Class<TotalRankEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public TotalRankDao(ConnectionSource connectionSource, Class<TotalRankEntity> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes its table mapping from the given DatabaseTableConfig instead of reading annotations on
     * the entity class.
     */
    public TotalRankDao(ConnectionSource connectionSource,
            DatabaseTableConfig<TotalRankEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
