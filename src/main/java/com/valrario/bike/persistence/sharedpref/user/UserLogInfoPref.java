/*
 * Keeps the signed-in user's state in two private preference files: tokens go to one, while user
 * id, progress values, login kind, third-party access token and open id, push switch, guide flag
 * and record data type go to "user_loginfo". Every setter commits synchronously. Getters return ""
 * or -1 when a key is absent, except getLoginKind, getPushSwitch and getRecordDataType, which have
 * their own fallbacks. clear resets id, progress, tokens and record type, and clearLoginKind
 * blanks the login kind and runs a third-party logout.
 */
package com.valrario.bike.persistence.sharedpref.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.valrario.bike.application.AppState;
import com.valrario.bike.service.launcher.thirdpart.weibo.AccessTokenKeeper;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.tauth.Tencent;

/**
 * Login state is split across two files: tokens in "com.valrario.bike", everything else in
 * "user_loginfo".
 */
public class UserLogInfoPref {

	private Context mContext;
	private SharedPreferences mPres;
	
	private SharedPreferences mPresToken;
	private final String PRESTOKEN_FILENAME = "com.valrario.bike";
	private final String SESSION_COOKIE = "PassToken";
	private final String BIKE_TOKEN = "BikeToken";
	private final String EXPERIENCE_TOKEN = "ExperienceToken";
	
	private final String USERINFO_FILENAME = "user_loginfo";
	private final String TAG = "token";
	private final String UID_TAG = "UserId";
	private final String PROCESS = "process";
	private final String PROCESS0 = "process0";
	private final String PROCESS1 = "process1";
	private final String PROCESS2 = "process2";
	private final String PHONE_NUM = "last_phonenum";
	private final String HAS_BIND = "has_bind";
	private final String RECORD_DATA_TYPE = "record_data_type";
	
	private final String LOGIN_KIND = "login_kind";
	public static final String LOGIN_QQ = "qq";
	public static final String LOGIN_WECHAT = "wechat";
	public static final String LOGIN_700BIKE = "700Bike";
	public static final String LOGIN_WEIBO = "weibo";
	public static final String ACCESS_TOKEN = "access_token"; 
	public static final String THIRD_ID = "third_id";
	
	public static final String PUSH_SWITCH = "push_switch"; 
	public static final String PUSH_SWITCH_ON = "push_switch_on";
	public static final String PUSH_SWITCH_OFF = "push_switch_off";
	
	private final String BIKE_DATA_GUIDE = "bike_data_guide";

	public UserLogInfoPref(Context context) {

		mContext = context;
		mPres = mContext.getSharedPreferences(USERINFO_FILENAME, 0);
		mPresToken = mContext.getSharedPreferences(PRESTOKEN_FILENAME, 0);
	}
	
	/**
	 * Stored as an int; getHasBind returns -1 when it was never set.
	 */
	public void setHasBind(int p_has_bind){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putInt(HAS_BIND, p_has_bind);
		editor.commit();
	}
	
	public int getHasBind(){
		return mPres.getInt(HAS_BIND,-1);
	}
	
	public void setLastPhoneNum(String phoneNum){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(PHONE_NUM, phoneNum);
		editor.commit();
	}
	
	public String getLastPhoneNum(){
		return mPres.getString(PHONE_NUM, "");
	}

	public String getLoginBikeToken(){
		return mPresToken.getString(BIKE_TOKEN, "");
	}
	public String getLoginPassToken(){
		return mPresToken.getString(SESSION_COOKIE, "");
	}
	public String getExperienceToken(){
		return mPresToken.getString(EXPERIENCE_TOKEN, "");
	}
	
	public void setExperienceToken(String p_e_bike_token){
		SharedPreferences.Editor editor = mPresToken.edit();
		editor.putString(EXPERIENCE_TOKEN, p_e_bike_token);
		editor.commit();
	}
	
	public void setLoginBikeToken(String p_bike_token){
		SharedPreferences.Editor editor = mPresToken.edit();
		editor.putString(BIKE_TOKEN, p_bike_token);
		editor.commit();
	}
	
	public void setLoginPassToken(String p_passToken){
		SharedPreferences.Editor editor = mPresToken.edit();
		editor.putString(SESSION_COOKIE, p_passToken);
		editor.commit();
	}
	
	/**
	 * Both tokens go in one commit, so they are written together rather than one at a time as with
	 * the single setters.
	 */
	public void setLoginToken(String p_bike_token,String p_passToken){
		SharedPreferences.Editor editor = mPresToken.edit();
		editor.putString(BIKE_TOKEN, p_bike_token);
		editor.putString(SESSION_COOKIE, p_passToken);
		editor.commit();
	}
	
	/**
	 * Blanking leaves the keys present with "", which the getters return just as they do for
	 * missing keys.
	 */
	public void clearLoginToken(){
		SharedPreferences.Editor editor = mPresToken.edit();
		editor.putString(BIKE_TOKEN, "");
		editor.putString(SESSION_COOKIE, "");
		editor.putString(EXPERIENCE_TOKEN, "");
		editor.commit();
	}
	/**
	 * 获得Session
	 */
	public String getToken() {
		// This "token" entry lives in user_loginfo, separate from the PassToken, BikeToken and
		// ExperienceToken entries; clearLoginToken and clear leave it as is.
		return mPres.getString(TAG, "");
	}
	/**
	 * 保存Session
	 */
	public void saveToken(String token) {
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(TAG, token);
		editor.commit();
	}
	
	/**
	 * 清除Session
	 */
	public void clearToken(){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(TAG, "");
		editor.commit();
	}
	

	/**
	 * UID_TAG is kept in user_loginfo, apart from ProfileDetailDao's "userId" key in its own file.
	 */
	public void saveUserId(String userid) {
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(UID_TAG, userid);
		editor.commit();
	}

	/**
	 * The four progress values share one scheme: -1 means unset, both as the getter default and as
	 * what clearUserId writes back.
	 */
	public void setProcess(int processnumber) {
		SharedPreferences.Editor editor = mPres.edit();
		editor.putInt(PROCESS, processnumber);
		editor.commit();
	}
	
	public void setProcess0(int processnumber) {
		SharedPreferences.Editor editor = mPres.edit();
		editor.putInt(PROCESS0, processnumber);
		editor.commit();
	}
	
	public void setProcess1(int processnumber) {
		SharedPreferences.Editor editor = mPres.edit();
		editor.putInt(PROCESS1, processnumber);
		editor.commit();
	}
	
	public void setProcess2(int processnumber) {
		SharedPreferences.Editor editor = mPres.edit();
		editor.putInt(PROCESS2, processnumber);
		editor.commit();
	}

	public int getProcess() {
		return mPres.getInt(PROCESS,-1);
	}
	
	public int getProcess0() {
		return mPres.getInt(PROCESS0,-1);
	}
	
	public int getProcess1() {
		return mPres.getInt(PROCESS1,-1);
	}
	
	public int getProcess2() {
		return mPres.getInt(PROCESS2,-1);
	}
	
	public String getUserId() {

		return mPres.getString(UID_TAG, "");
	}
	
	public void saveRecordDataType(RecordDataType recordDataType){
		
		SharedPreferences.Editor editor = mPres.edit();
		// Only the description string is stored, not the enum name.
		editor.putString(RECORD_DATA_TYPE, recordDataType.getDesc());
		editor.commit();
		
	}
	
	public RecordDataType getRecordDataType(){
		
		// The stored text is matched against BIKE's description, then PHONE's. Anything else,
		// including "" written by clearRecordType or a missing key, gives NONE.
		return RecordDataType.BIKE.getDesc().equals(mPres.getString(RECORD_DATA_TYPE, ""))
				?RecordDataType.BIKE
				:RecordDataType.PHONE.getDesc().equals(mPres.getString(RECORD_DATA_TYPE, ""))
				?RecordDataType.PHONE
				:RecordDataType.NONE;
		
	}
	
	public void saveLoginKind(String loginKind){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(LOGIN_KIND, loginKind);
		editor.commit();
	}
	
	public String getLoginKind(){
		// LOGIN_700BIKE is returned only when the key is absent; after clearLoginKind stores ""
		// this returns "" instead.
		return mPres.getString(LOGIN_KIND, LOGIN_700BIKE);
	}
	
	public void saveAccessToken(String token){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(ACCESS_TOKEN, token);
		editor.commit();
	}
	
	/**
	 * The open id is kept under THIRD_ID, the same key getOpenId reads.
	 */
	public void saveOpenId(String token){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(THIRD_ID, token);
		editor.commit();
	}
	
	public String getAccessToken(){
		
		return mPres.getString(ACCESS_TOKEN, "");
	}
	
	public String getOpenId(){
		
		return mPres.getString(THIRD_ID, "");
	}
	
	public void savePushSwitch(String token){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(PUSH_SWITCH, token);
		editor.commit();
	}
	
	public String getPushSwitch(){
		// With no stored value the switch reads as PUSH_SWITCH_ON.
		return mPres.getString(PUSH_SWITCH, PUSH_SWITCH_ON);
	}
	
	public void setBikeDataGuide(String token){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(BIKE_DATA_GUIDE, token);
		editor.commit();
	}
	
	public String getBikeDataGuide(){
		
		return mPres.getString(BIKE_DATA_GUIDE, "");
	}
	
	/**
	 * Each call commits on its own, giving five separate writes.
	 */
	public void clearUserId(){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(UID_TAG, "");
		editor.commit();
		setProcess(-1);
		setProcess0(-1);
		setProcess1(-1);
		setProcess2(-1);
	}
	
	/**
	 * Login kind, access token, open id, last phone number, bind state, push switch, guide flag
	 * and the "token" entry survive this call.
	 */
	public void clear(){
		clearUserId();
		clearLoginToken();
		clearRecordType();
	}
	
	private void clearRecordType(){
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(RECORD_DATA_TYPE, "");
		editor.commit();
	}
	
	/**
	 * Picks the logout path from AppState.loginKind, not from the stored login kind, which is
	 * blanked first.
	 */
	public void clearLoginKind(final Context mContext){
		// The context parameter shadows the mContext field, so every SDK call below uses the
		// passed context.
		SharedPreferences.Editor editor = mPres.edit();
		editor.putString(LOGIN_KIND, "");
		editor.commit();
		if(LOGIN_QQ.equals(AppState.loginKind)){
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext); 
			mTencent.logout(mContext);
		}else if(LOGIN_WECHAT.equals(AppState.loginKind)){
			// The same editor is reused after its first commit; this second commit clears the
			// WeChat access token and open id.
			editor.putString(ACCESS_TOKEN, "");
			editor.putString(THIRD_ID, "");
			editor.commit();
		}else if(LOGIN_WEIBO.equals(AppState.loginKind)){
			// The Weibo logout reports through the listener. On failure it clears the token kept
			// by AccessTokenKeeper; on success it only logs.
			LogoutAPI mLogoutAPI = new LogoutAPI(mContext, "YOUR_WEIBO_APP_KEY", AccessTokenKeeper.readAccessToken(mContext));
			mLogoutAPI.logout(new RequestListener() {
				
				@Override
				public void onWeiboException(WeiboException arg0) {
					AccessTokenKeeper.clear(mContext);
					Log.e("Sina", "sina logout exception"+arg0.getMessage());
				}
				
				@Override
				public void onComplete(String arg0) {
					Log.e("Sina", "Logout is complete");
				}
			});
		}else{
			// Any other value, including LOGIN_700BIKE or a null AppState.loginKind, also takes
			// the QQ logout.
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext); 
			mTencent.logout(mContext);
		}
		
	}


}
