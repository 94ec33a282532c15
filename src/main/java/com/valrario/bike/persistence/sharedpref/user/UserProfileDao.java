/*
 * Stores UserProfile and LoginResp objects as JSON in the private "user_profile" file, each keyed
 * by the object's user id, and reads them back by that key. The same file also holds UserIMEIDao's
 * "imei" entry.
 */
package com.valrario.bike.persistence.sharedpref.user;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.transport.http.model.response.mine.info.UserProfile;

public class UserProfileDao extends BaseSharedPrefDao {

	private Context mContext;
	
	public UserProfileDao(Context context) {

		mContext = context;
		mSharePre = mContext.getSharedPreferences("user_profile", 0);
	}


	/**
	 * A key that was never saved yields "", which goes to transformJsonToObj as it does for an
	 * empty cache.
	 */
	public UserProfile getUser(String key) {

		return transformJsonToObj(mSharePre.getString(key, "")
				,new TypeToken<UserProfile>(){});
	}
	/** 以用户ID为key保存 **/
	public void saveUser(UserProfile u) {
		saveData(u.getUserid(), u,new TypeToken<UserProfile>(){} );
	}
	
	public <T> void saveInfo(String key,T t){
		saveData(key, t,new TypeToken<T>(){} );
	}
	
	public LoginResp getLoginUserInfo(String key){
		
		return transformJsonToObj(mSharePre.getString(key, ""),new TypeToken<LoginResp>(){});
		
	}

	public void saveLoginUserInfo(LoginResp t) {
		saveData(t.getUserId(), t, new TypeToken<LoginResp>(){} );
	}

}
