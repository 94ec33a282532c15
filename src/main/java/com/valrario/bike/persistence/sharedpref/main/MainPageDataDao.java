/*
 * Caches the home page response as JSON under "home_data" in the "home_data" preferences file, and
 * when saving also stores its cover picture under "main_cover". The older accessors keep a
 * per-user head value keyed by the current user id from AppState. loadCacheData ignores its
 * params, and every write here uses apply.
 */
package com.valrario.bike.persistence.sharedpref.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.persistence.base.cache.ICacheDao;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.bike.transport.http.model.response.home.HomeData;

import java.util.HashMap;

public class MainPageDataDao extends BaseSharedPrefDao implements ICacheDao<HomeData> {
    private Context mContext;

    public MainPageDataDao(Context ctx) {
        super();

        mContext = ctx;
        mSharePre = mContext.getSharedPreferences("home_data", Context.MODE_PRIVATE);
    }

    @Override
    public HomeData loadCacheData(HashMap<String, String> params) {
        // A missing entry reads as empty and loads as null.
        String json = mSharePre.getString("home_data", "");

        return transformJsonToObj(json, new TypeToken<HomeData>() {
        });
    }

    @Override
    public void saveCahceData(HomeData homeData) {
        TypeToken<HomeData> type = new TypeToken<HomeData>() {
        };
        String value = JsonUtils.toJson(homeData, type);

        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString("home_data", value);
        editor.apply();

        // Also stores the cover picture under its own key, which getBgCover reads back; homeData
        // must be non-null, since getCoverPic is called on it.
        saveBgCover(homeData.getCoverPic());
    }

    @Deprecated
    public void saveBgCover(String value) {
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString("main_cover", value);
        editor.apply();
    }

    @Deprecated
    public String getBgCover() {
        return mSharePre.getString("main_cover", "");
    }

    @Deprecated
    public void saveUserHead(String value) {
        // The key joins the current user id and "main_page_head" with no separator, so user "7"
        // gives "7main_page_head" and each user keeps a separate value.
        String userId = AppState.getInstance().getUserId();
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString(userId + "main_page_head", value);
        editor.apply();
    }

    @Deprecated
    public String getUserHead() {
        // Reads with whatever user id is current now, so after a user switch the previous user's
        // value is not returned.
        String userId = AppState.getInstance().getUserId();
        return mSharePre.getString(userId + "main_page_head", "");
    }
}
