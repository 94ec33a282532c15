/*
 * Starts a Weibo login as soon as it is created and reports the outcome to its caller with result
 * code 2000 and a "process" extra, then finishes. On success it stores "weibo" as the login kind
 * in preferences and in AppState, and caches the user id and nickname through ProfileDetailDao. It
 * then returns the response's process2 value. On error it runs the default error handling and
 * returns -1 along with the ErrorCode. A canceled result that carries no data returns -2.
 */
package com.valrario.bike.ui.launcher.login.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboLogin;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.ui.base.BaseActivity;

public class WbAuthActivity extends BaseActivity {

	private WeiboLogin mWeiboLogin;

	private UserLogInfoPref mSharePre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wb_auth);
		initData();
	}

	private void initData() {
		mSharePre = new UserLogInfoPref(this);
		mWeiboLogin = new WeiboLogin(this);
		mWeiboLogin.setCallBack(new UICallbackListener(this) {

			@Override
			public void handleSuccess(Object result) {
				// The callback delivers a plain Object, which is cast to Data<LoginResp> without a
				// check.
				onLoginSuccess((Data<LoginResp>) result);
			}

			public void onLoginSuccess(Data<LoginResp> result) {
				WbAuthActivity.this.mSharePre.saveLoginKind("weibo");
				AppState.loginKind = "weibo";
				WbAuthActivity.this.cacheProfile(result.getData());

				Intent intent = new Intent();
				// Under the same key, -1 marks an error and -2 marks a cancel, so callers can tell
				// the three outcomes apart.
				intent.putExtra("process", result.getData().getProcess2());
				WbAuthActivity.this.setResult(2000,
						intent);
				WbAuthActivity.this.finish();
			}

			@Override
			public void handleError(ErrorCode resultError) {
				// The error is shown first, and then the ErrorCode itself is passed back so the
				// caller can inspect it.
				WbAuthActivity.this.defaultHandleError(resultError, 0);
				Intent intent = new Intent();
				intent.putExtra("process", -1);
				intent.putExtra("wbauth_error", resultError);
				WbAuthActivity.this.setResult(2000,
						intent);
				WbAuthActivity.this.finish();
			}
		});

		mWeiboLogin
				.login(WbAuthActivity.this, "YOUR_WEIBO_APP_KEY",
						"http://app.example/callback/weibo"
						, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}

	private void cacheProfile(LoginResp result) {
		ProfileDetail detail = new ProfileDetail();
		detail.userId = result.getUserId();
		detail.nickname = result.getNickName();
		saveProfile(detail);
	}

	protected void saveProfile(ProfileDetail detail) {
		ProfileDetailDao.getInstance(this).dataSave(detail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to WeiboLogin first so it can complete its authorization flow. The
		// cancel check runs only afterwards.
		mWeiboLogin.onActivityResult(requestCode, resultCode, data);
		if (data == null && resultCode == 0) {
			Intent intent = new Intent();
			intent.putExtra("process", -2);
			WbAuthActivity.this.setResult(2000, intent);
			this.finish();
		}
	}

}
