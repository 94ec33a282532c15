/*
 * Typed ORMLite DAO for BikeMonthEntity with Long keys; it adds nothing to BaseDaoImpl, and
 * BikeMonthDataDao takes one to read and replace cached months. Constructors forward unchanged.
 */
package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class BikeMonthDao extends BaseDaoImpl<BikeMonthEntity,Long> {
    public BikeMonthDao(Class<BikeMonthEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BikeMonthDao(ConnectionSource connectionSource, Class<BikeMonthEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BikeMonthDao(ConnectionSource connectionSource, DatabaseTableConfig<BikeMonthEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
