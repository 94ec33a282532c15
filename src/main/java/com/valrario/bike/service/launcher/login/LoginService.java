/*
 * Sends login, registration, guest ("experience") login and logout requests through the inherited
 * excute call. Each call passes a Gson type token for the expected response, plus the caller's UI
 * listener unchanged. An inner HttpCallbackListener per request updates local state on success: it
 * copies response fields into the shared mUser object and UserLogInfoPref, and for normal login
 * also into ProfileDetailDao. The logout paths clear UserLogInfoPref, and two separate methods
 * read and write an integer progress value in SharedPreferences.
 */
package com.valrario.bike.service.launcher.login;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.launcher.experience.ExperienceLogin;
import com.valrario.bike.transport.http.model.request.launcher.experience.ExperienceLogout;
import com.valrario.bike.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.LogoutRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.RegRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.Experience;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;

public class LoginService extends HttpCommonService {

	/**
	 * The anonymous TypeToken subclass keeps the generic Data<LoginResp> type at runtime so the
	 * response can be parsed into it; thirdLogin reuses this token too.
	 */
	private TypeToken<Data<LoginResp>> mLoginToken = new TypeToken<Data<LoginResp>>() {
	};
	
	private TypeToken<Data<LoginResp>> mRegisterToken = new TypeToken<Data<LoginResp>>() {
	};
	

	public LoginService(Context context) {
		super(context);
	}

	/**
	 * Callers run this only after checking that the response data is non-null, so resp is never
	 * null here.
	 */
	private void saveUserInfo(LoginResp resp) {
		UserLogInfoPref pref = new UserLogInfoPref(mContext.getApplicationContext());
		pref.saveUserId(resp.getUserId());
		pref.setProcess2(resp.getProcess2());
		pref.setLastPhoneNum(resp.getPhone());
	}
	
	@Deprecated
	private void saveExperienceUserInfo(Experience ex) {
		UserLogInfoPref pref = new UserLogInfoPref(mContext.getApplicationContext());
		pref.saveUserId(String.valueOf(ex.getUserId()));
	}

	public void login(LoginRequest data, UICallbackListener<Data<LoginResp>> callbackListener) {
		excute(data, mLoginToken, new HttpCallbackListener<Data<LoginResp>>() {

			@Override
			public void onSuccess(Data<LoginResp> data) {
				// Only code 1 counts as success; any other code leaves mUser and the stored
				// preferences untouched.
				if (data.getCode() == 1) {
					// 登录成功，则保存用户登录信息
					
					if(data.getData() != null) {
						mUser.setUserId(data.getData().getUserId());
						mUser.setNickname(data.getData().getNickName());
						mUser.setPhoto(data.getData().getPhoto());
						mUser.setPhone(data.getData().getPhone());
						
						// The same four fields go to both mUser and the persisted ProfileDetail,
						// so the two agree after a login.
						ProfileDetail p = new ProfileDetail();
						p.userId = data.getData().getUserId();
						p.nickname = data.getData().getNickName();
						p.photo = data.getData().getPhoto();
						p.phone = data.getData().getPhone();
						
						ProfileDetailDao.getInstance(mContext).dataSave(p);
						
						saveUserInfo(data.getData());
					}
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
		}, callbackListener);
	}

	/**
	 * The success handler checks only that data is present, not the response code, then marks the
	 * user as not new and keeps just the id.
	 */
	public void experienceLogin(ExperienceLogin data,UICallbackListener<Data<Experience>> callbackListener) {
		excute(data, new TypeToken<Data<Experience>>() {}, new HttpCallbackListener<Data<Experience>>() {
			public void onSuccess(Data<Experience> data) {
				if(data.getData() != null) {
					AppState.isNewUser = false;
					mUser.setUserId(String.valueOf(data.getData().getUserId()));
					saveExperienceUserInfo(data.getData());
				}
			}
			public void onError(ErrorCode errorCode) {
				
			}
		},callbackListener);
	}

	/**
	 * fPhone is used as mUser's phone when the response carries none.
	 */
	public void register(final String fPhone, RegRequest data, UICallbackListener<Data<LoginResp>> callbackListener) {
		excute(data, mRegisterToken, new HttpCallbackListener<Data<LoginResp>>() {
			@Override
			public void onSuccess(Data<LoginResp> data) {
				// On code 1 the user is flagged as new even if the response has no data.
				if (data.getCode() == 1) {
					// 注册成功，则保存用户登录信息
					AppState.isNewUser = true;
					// Id and phone reach mUser only when non-null, so a missing id keeps the
					// previous one. For example, with a null response phone mUser gets fPhone,
					// while saveUserInfo still passes the null phone to UserLogInfoPref.
					if(data.getData() != null) {
						String uId = data.getData().getUserId();
						String uPhone = data.getData().getPhone();
						
						if(uId != null) {
							mUser.setUserId(uId);
						}
						if(uPhone != null) {
							mUser.setPhone(uPhone);
						}else{
							mUser.setPhone(fPhone);
						}
						saveUserInfo(data.getData());
						
					}
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {

			}
		}, callbackListener);
	}

	public void thirdLogin(ThirdLoginRequest data, UICallbackListener<Data<LoginResp>> callbackListener) {
		excute(data, mLoginToken, new HttpCallbackListener<Data<LoginResp>>() {

			@Override
			public void onSuccess(Data<LoginResp> data) {
				LoginResp resp = data.getData();
				// Requires both code 1 and data; only nickname and id reach mUser, and no
				// ProfileDetail is saved.
				if (data.getCode() == 1 && resp != null) {
					mUser.setNickname(resp.getNickName());
					mUser.setUserId(resp.getUserId());
					saveUserInfo(resp);
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
		}, callbackListener);
	}

	/**
	 * On code 1 the stored login info is cleared, but mUser is not reset here.
	 */
	public void logout(LogoutRequest data, UICallbackListener<SimpleData> callbackListener) {
		excute(data, new TypeToken<SimpleData>() {
		}, new HttpCallbackListener<SimpleData>() {

			@Override
			public void onSuccess(SimpleData data) {
				if (data.getCode() == 1) {
					// 清除用户登录信息
					new UserLogInfoPref(mContext.getApplicationContext()).clear();
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
		}, callbackListener);
	}
	
	/**
	 * Sends a new empty ExperienceLogout, so no caller data is needed.
	 */
	public void experienceLogout(UICallbackListener<SimpleData> callbackListener) {
		excute(new ExperienceLogout(), new TypeToken<SimpleData>() {}, new HttpCallbackListener<SimpleData>() {

			@Override
			public void onSuccess(SimpleData data) {
				if(data.getCode() == 1) {
					// 清除体验用户登录信息
					new UserLogInfoPref(mContext.getApplicationContext()).clear();
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
		}, callbackListener);
	}
	
	private static final String USER_XML_NAME = "user";
	private static final String USER_PROCESS = "process";

	/**
	 * Mode 0 is Context.MODE_PRIVATE; commit writes synchronously on the calling thread, and its
	 * boolean result is ignored.
	 */
	public void setUserProcess(int process) {
		mContext.getSharedPreferences(USER_XML_NAME, 0).edit().putInt(USER_PROCESS, process).commit();
	}

	/**
	 * Returns 0 when no value has been stored yet.
	 */
	public int getUserProcess() {
		return mContext.getSharedPreferences(USER_XML_NAME, 0).getInt(USER_PROCESS, 0);
	}
}
