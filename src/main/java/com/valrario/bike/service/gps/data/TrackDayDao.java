/*
 * ORMLite DAO for TrackDayDto rows keyed by the long dayId; each constructor only forwards to
 * BaseDaoImpl, in the signatures ORMLite uses when building the DAO named in TrackDayDto's
 * annotation.
 */
package com.valrario.bike.service.gps.data;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * Dao for track day records.
 */
public class TrackDayDao extends BaseDaoImpl<TrackDayDto, Long> {

    public TrackDayDao(Class<TrackDayDto> dataClass) throws SQLException {
        super(dataClass);
    }

    public TrackDayDao(ConnectionSource connectionSource, Class<TrackDayDto> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public TrackDayDao(ConnectionSource connectionSource, DatabaseTableConfig<TrackDayDto> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}
