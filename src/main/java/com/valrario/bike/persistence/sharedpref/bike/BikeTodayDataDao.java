/*
 * Caches a single bike data object as JSON under the key "today" in the "bike_info" preferences
 * file, acting as the ICacheDao for that data. loadCacheData ignores its params and parses
 * whatever is stored. saveCahceData overwrites the entry asynchronously with apply.
 */
package com.valrario.bike.persistence.sharedpref.bike;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTodayInfo;

import java.util.HashMap;

public class BikeTodayDataDao extends BaseSharedPrefDao implements ICacheDao<BikeData<BikeDayInfo>> {
    private Context mContext;

    public BikeTodayDataDao(Context ctx) {
        super();

        mContext = ctx;
        mSharePre = mContext.getSharedPreferences("bike_info", Context.MODE_PRIVATE);
    }

    @Override
    public BikeData<BikeDayInfo> loadCacheData(HashMap<String, String> params) {
        // A missing entry reads as an empty string, which transformJsonToObj turns into null.
        String json = mSharePre.getString("today", "");
        BikeData<BikeDayInfo> data = transformJsonToObj(json, new TypeToken<BikeData<BikeDayInfo>>() {
        });

        return data;
    }

    @Override
    public void saveCahceData(BikeData<BikeDayInfo> bikeDayInfoData) {
        TypeToken<BikeData<BikeTodayInfo>> typeToken = new TypeToken<BikeData<BikeTodayInfo>>() {
        };
        String value = JsonUtils.toJson(bikeDayInfoData, typeToken);
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString("today", value);
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // loadCacheData call right afterwards already sees the new value.
        editor.apply();
    }
}
