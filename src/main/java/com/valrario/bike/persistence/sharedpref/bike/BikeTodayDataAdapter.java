/*
 * Cache adapter for today's bike data that passes values through unchanged and reports
 * BikeTodayInfo as its entity class, while the value type it adapts is parameterized with
 * BikeDayInfo.
 */
package com.valrario.bike.persistence.sharedpref.bike;

import com.valrario.bike.persistence.sharedpref.base.cache.DefaultSharedPrefCacheAdapter;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTodayInfo;

public class BikeTodayDataAdapter extends DefaultSharedPrefCacheAdapter<BikeData<BikeDayInfo>> {
    @Override
    public Class getEntityType() {
        return BikeTodayInfo.class;
    }
}
