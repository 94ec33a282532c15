/*
 * Persists profile objects in the private "user_profile_detail" preferences file and rebuilds a
 * ProfileDetail from it. Writes go through the base class saveData. Reads first require that the
 * session's user id equals the stored "userId", then walk ProfileDetail's declared fields by
 * reflection and load each from the key named after the field. An optional numeric offset is
 * appended to every key, so one file can hold sets keyed as rank, rank0, rank1.
 */
package com.valrario.bike.persistence.sharedpref.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valrario.bike.application.AppState;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;

import java.lang.reflect.Field;

public class ProfileDetailDao extends BaseSharedPrefDao {

	/**
	 * The first call's context is kept; contexts passed later are ignored once the instance
	 * exists.
	 */
	private static ProfileDetailDao mProfileDetailDao = null;
	private Context mContext;

	public static ProfileDetailDao getInstance(Context context) {
		if (mProfileDetailDao == null)
			mProfileDetailDao = new ProfileDetailDao(context);
		return mProfileDetailDao;
	}

	public ProfileDetailDao(Context context) {
		mContext = context;
		mSharePre = mContext.getSharedPreferences("user_profile_detail", 0);
	}
	
	/**
	 * Removes every key in this file, not only the profile fields.
	 */
	public void clearCache(){
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.clear();
		editor.commit();
	}

	public <T> void dataSave(T value,int index) {
		Class<?> tt = value.getClass();
		saveData((Object) value, tt, null,index);
	}
	
	public <T> void dataSave(T value) {
		
		// The change notification on this URI goes out before saveData writes the fields.
		Uri uri = Uri.parse("content://test");
		mContext.getApplicationContext().getContentResolver().notifyChange(uri, null); 
		Class<?> tt = value.getClass();
		saveData((Object) value, tt, null);
	}

	public ProfileDetail getUserData(int offset) throws ComponentException {

		String userId = getData(ProfileConstant.USER_ID);
		
		// The stored "userId" key is read without the offset, so one id guards every offset set.
		if (AppState.getSession() == null || AppState.getSession().getUserId().isEmpty()) {
			throw new ComponentException("No user value existed in Session");
		}
		if(!AppState.getSession().getUserId().equals(userId)){
			throw new ComponentException("The user is not matched with local cache");
		}

		ProfileDetail data = new ProfileDetail();
		Class<?> tt = data.getClass();

		// Fill each field from the preference whose key is the field name plus the optional offset
		for (Field f : tt.getDeclaredFields()) {
			f.setAccessible(true);
			// Example: offset 1 turns field "rankLimit0" into key "rankLimit01" and "rank" into
			// "rank1"; offset -1 leaves keys as the bare field names.
			String key = f.getName()+(offset!=-1?String.valueOf(offset):"");
			if (f.getType() == String.class) {
				try {
					f.set(data, getData(key));

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else if (f.getType() == long.class) {
				try {
					f.set(data, getDataOfLong(key));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else if (f.getType() == float.class) {
				try {
					f.set(data, getDataOfFloat(key));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else if(f.getType() == int.class){
				try{
					f.set(data, getIntData(key));
				} catch(ClassCastException e){
					continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
	
	public ProfileDetail getUserData() throws ComponentException {
		return getUserData(-1);
	}
}
