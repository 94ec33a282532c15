/*
 * Reads and writes one IMEI string under "imei" in the private "user_profile" file, the same file
 * UserProfileDao uses for user-id keys. getImei returns "" until saveImei has run.
 */
package com.valrario.bike.persistence.sharedpref.user;

import android.content.Context;
import android.content.SharedPreferences;

public class UserIMEIDao {
	private Context mContext;
	private final String TAG = "imei";
	private SharedPreferences mPres;
	public UserIMEIDao(Context context) {
		
		mContext = context;
		mPres = mContext.getSharedPreferences("user_profile", 0);
	}
	public String getImei() {
		
		return mPres.getString(TAG, "");
	}
	public void saveImei(String imei){
		
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(TAG, imei);
		editor.commit();
		
	}
	
	
	
}
