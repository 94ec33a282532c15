/*
 * Keeps a single cached activity list as JSON under the key "activities_list" in the
 * "activities_list_cache" preferences file. Callers supply the type token both when saving and
 * when reading, so they must pass matching types.
 */
package com.valrario.bike.persistence.sharedpref.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;

public class ActivityDao extends BaseSharedPrefDao {
    private Context mContext;

    public ActivityDao(Context ctx) {
        mContext = ctx;
        mSharePre = mContext.getSharedPreferences("activities_list_cache",
                Context.MODE_PRIVATE);
    }

    public <T> void saveInfo(T data, TypeToken<T> typeToken) {
        saveData("activities_list", data, typeToken);
    }

    /**
     * Reads the raw string with an empty default, so an absent or cleared entry yields null rather
     * than a parse error.
     */
    public <T> T getList(TypeToken<T> typeToken) {
        T list = transformJsonToObj(
                mSharePre.getString("activities_list", ""),
                typeToken);
        return list;
    }

    /**
     * Clears by writing an empty string rather than removing the key; getList treats that the same
     * as an absent entry, and commit writes synchronously.
     */
    public void clearCache() {
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString("activities_list", "");
        editor.commit();

    }

}
