/*
 * Identity cache adapter for home page data that names HomeData both as the value type and as the
 * entity class it reports.
 */
package com.valrario.bike.persistence.sharedpref.main;

import com.valrario.bike.persistence.sharedpref.base.cache.DefaultSharedPrefCacheAdapter;
import com.valrario.bike.transport.http.model.response.home.HomeData;

public class MainPageDataAdapter extends DefaultSharedPrefCacheAdapter<HomeData> {
    @Override
    public Class getEntityType() {
        return HomeData.class;
    }
}
