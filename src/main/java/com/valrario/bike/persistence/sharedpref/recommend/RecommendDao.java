/*
 * Caches one recommendation list as JSON under "recommend_list" in the private
 * "recommend_list_cache" preferences file. saveInfo writes it and getList reads it back with the
 * same TypeToken.
 */
package com.valrario.bike.persistence.sharedpref.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;

public class RecommendDao  extends BaseSharedPrefDao {

	private Context mContext;

	public RecommendDao(Context context) {

		mContext = context;
		mSharePre = mContext.getSharedPreferences(
				"recommend_list_cache", 0);
		
	}

	public <T> void saveInfo(T value,TypeToken<T> paramTypeToken) {
		saveData("recommend_list", value, paramTypeToken);
	}

	public <T> T getList(TypeToken<T> paramTypeToken) {

		return transformJsonToObj(mSharePre.getString("recommend_list", ""),
				paramTypeToken);
	}
	
	/**
	 * Writes an empty string instead of removing the key, so getList then parses "" just as it
	 * does before anything was saved.
	 */
	public void clearCache(){
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.putString("recommend_list", "");
		editor.commit();
	}

}
