/*
 * Shows a splash image for about a second, then routes the user and finishes. A saved login token
 * together with getProcess2() equal to 1 opens MainActivity, and any other case opens
 * LoginActivity. On devices whose model starts with "MX", the image shows at once and a delayed
 * Handler message triggers the routing. Elsewhere, a one-second fade-in triggers it when the
 * animation ends. Both paths apply the same decision.
 */
package com.valrario.bike.ui.launcher.login.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valrario.bike.R;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.main.MainActivity;

import java.lang.ref.WeakReference;

public class SpalashActivity extends BaseActivity {

	private ImageView mSpalashImg;

	private UserLogInfoPref mSharePre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spalash);
		initView();
		initData();
	}

	private void initView() {
		mSpalashImg = (ImageView) findViewById(R.id.splash_imageview);
	}

	private void initData() {
		mSharePre = new UserLogInfoPref(this);
		if (Build.MODEL.startsWith("MX")) {
			SplashHandler mHandler = new SplashHandler(this);
			mSpalashImg.setVisibility(View.VISIBLE);
			// The handler holds the activity only weakly, so if the activity is gone when the
			// second elapses, the message does nothing and no navigation happens.
			mHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000l);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mSpalashImg.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSpalashImg.setVisibility(View.VISIBLE);
					// An empty or missing token always leads to login, and a token alone is not
					// enough unless process2 is exactly 1.
					if (!TextUtils.isEmpty(mSharePre.getLoginBikeToken())) {
						if (mSharePre.getProcess2() == 1) {
							gotoMainPage();
						} else {
							gotoLoginPage();
						}
					} else {
						gotoLoginPage();
					}
				}
			});
			mSpalashImg.startAnimation(animation);
		}
	}

	private void gotoLoginPage() {
		Intent intent = new Intent(SpalashActivity.this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the task, so Back from the next screen does not return
		// here.
		finish();
		overridePendingTransition(-1, -1);
	}
	
	private void gotoMainPage(){
		Intent intent = new Intent(SpalashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(-1, -1);
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (!TextUtils.isEmpty(mSharePre.getLoginBikeToken())) {
				if (mSharePre.getProcess2() == 1) {
					gotoMainPage();
				} else {
					gotoLoginPage();
				}
			} else {
				gotoLoginPage();
			}
			break;
		}
	}

	private static class SplashHandler extends Handler {

		private final WeakReference<SpalashActivity> activityRef;

		public SplashHandler(SpalashActivity activity) {
			activityRef = new WeakReference<SpalashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				activityRef.get().handleMessage(msg);
			}
		}

	}
}
