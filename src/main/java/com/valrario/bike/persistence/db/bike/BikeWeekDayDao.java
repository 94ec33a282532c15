/*
 * Typed ORMLite DAO for BikeWeekDayEntity rows keyed by Long, with no behaviour beyond
 * BaseDaoImpl; the constructors only forward the entity class, connection source or table
 * configuration.
 */
package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class BikeWeekDayDao extends BaseDaoImpl<BikeWeekDayEntity,Long> {
    public BikeWeekDayDao(Class<BikeWeekDayEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BikeWeekDayDao(ConnectionSource connectionSource, Class<BikeWeekDayEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BikeWeekDayDao(ConnectionSource connectionSource, DatabaseTableConfig<BikeWeekDayEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
