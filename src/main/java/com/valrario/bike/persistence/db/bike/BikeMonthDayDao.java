/*
 * ORMLite DAO for BikeMonthDayEntity rows with Long keys, adding no behaviour of its own;
 * BikeMonthDataDao uses one to create and delete the days of a cached month. Constructors forward
 * to BaseDaoImpl.
 */
package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class BikeMonthDayDao extends BaseDaoImpl<BikeMonthDayEntity,Long> {
    public BikeMonthDayDao(Class<BikeMonthDayEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BikeMonthDayDao(ConnectionSource connectionSource, Class<BikeMonthDayEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BikeMonthDayDao(ConnectionSource connectionSource, DatabaseTableConfig<BikeMonthDayEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
