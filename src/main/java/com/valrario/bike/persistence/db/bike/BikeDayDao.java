/*
 * Gives BikeDayEntity rows, keyed by Long ids, their own ORMLite DAO type with no added behaviour;
 * BikeDataDao takes one to read and replace cached days. Each constructor only forwards to
 * BaseDaoImpl.
 */
package com.valrario.bike.persistence.db.bike;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class BikeDayDao extends BaseDaoImpl<BikeDayEntity,Long> {
    public BikeDayDao(Class<BikeDayEntity> dataClass) throws SQLException {
        super(dataClass);
    }

    public BikeDayDao(ConnectionSource connectionSource, Class<BikeDayEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BikeDayDao(ConnectionSource connectionSource, DatabaseTableConfig<BikeDayEntity> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
