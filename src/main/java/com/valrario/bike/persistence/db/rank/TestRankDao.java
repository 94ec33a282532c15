/*
 * Typed ORMLite DAO for WeekRankEntity rows keyed by Long. It adds nothing to BaseDaoImpl.
 */
package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class TestRankDao extends BaseDaoImpl<WeekRankEntity, Long> {

    /**
     * The constructors are protected, so only a subclass or code in this package can build one.
     * Each passes its arguments straight to the matching BaseDaoImpl constructor.
     */
    protected TestRankDao(Class<WeekRankEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    protected TestRankDao(ConnectionSource connectionSource,
            Class<WeekRankEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    protected TestRankDao(ConnectionSource connectionSource,
            DatabaseTableConfig<WeekRankEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}
