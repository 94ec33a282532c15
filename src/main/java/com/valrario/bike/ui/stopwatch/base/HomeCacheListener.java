/*
 * Cache listener for the home-data request: an inner-class instance bound to the passed
 * HttpCacheService that returns the inherited cache parameters unchanged.
 */
package com.valrario.bike.ui.stopwatch.base;

import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.home.HomeData;

import java.util.HashMap;

class HomeCacheListener extends HttpCacheService.BaseCacheListener<Data<HomeData>> {
    HomeCacheListener(HttpCacheService mCacheService) {
        // The qualified super call binds this inner subclass to that service instance.
        mCacheService.super();
    }

    @Override
    public HashMap<String, String> getCacheParams() {
        HashMap<String, String> params = super.getCacheParams();
        return params;
    }
}
