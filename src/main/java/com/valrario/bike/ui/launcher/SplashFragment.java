/*
 * A deprecated launch screen that decides whether to skip straight to the main page using the
 * stored tokens. Otherwise it offers login, register and experience buttons. On the first show in
 * a process, initData posts message 200 after one second. handleMessage then builds the animations
 * and slides the centre logo up, and the end of that slide fades the button row in. The static
 * AppState.splashShown flag is set when the fade-in ends. Later instances read it and jump
 * straight to the final layout. A back-stack listener turns swipe on or off depending on the depth
 * of the activity's view stack, and a successful result for request 200 opens the fill-profile
 * page.
 */
package com.valrario.bike.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

@Deprecated
public class SplashFragment extends BaseLoginFragment implements View.OnClickListener {
	private ImageView mTopLogo;
	private ImageView mCenterLogo;
	private LinearLayout mRegLogingExpe;
	private Animation mUpAnim, mShowInAnim;
	private TextView mLogin, mRegister, mExperience;

	@Override
	public View onCreateView(LayoutInflater inflater, 
	        @Nullable ViewGroup container,
	        @Nullable Bundle savedInstanceState) {
	    mRootView = inflater.inflate(R.layout.launcher_splash_fragment, null);
	    return mRootView;
	}

	@Override
	protected void initView() {
		mRegLogingExpe = (LinearLayout) mRootView.findViewById(R.id.register_login_experience);
		mTopLogo = (ImageView) mRootView.findViewById(R.id.imageView1);
		mCenterLogo = (ImageView) mRootView.findViewById(R.id.logo_center);
		mLogin = (TextView) mRootView.findViewById(R.id.login);
		mRegister = (TextView) mRootView.findViewById(R.id.register);
		mExperience = (TextView) mRootView.findViewById(R.id.experience);
		
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mExperience.setOnClickListener(this);

		mWeakActivity.get().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Swipe is turned off while the stack holds exactly one view and turned on at any
				// greater depth.
				if (((BaseActivity) mWeakActivity.get()).getViewStack().size() == 1) {
					((BaseActivity) mWeakActivity.get()).setSwipeEnable(false);
				} else {
					((BaseActivity) mWeakActivity.get()).setSwipeEnable(true);
				}
			}
		});
	}
	
	@Override
	protected void initData() {
        /** 显示逻辑：
         * 1. bike的token不为空，且process_2=1，直接登录后显示首页
         * 2. bike的token为空，体验的token不为空，直接登录后显示首页
         * 3. 其余情况留在本页
         */
		UserLogInfoPref pref = new UserLogInfoPref(getActivity().getApplicationContext());
		// A stored bike token with process_2 other than 1 keeps the user on this page, even if an
		// experience token exists. That is because the else-if branch is then never evaluated.
		if(!pref.getLoginBikeToken().isEmpty()){
			if(pref.getProcess2() == 1){
				gotoMainPage();
			}
		}else if(!pref.getExperienceToken().isEmpty()){
			gotoMainPage();
		}
		initHandler();
		// 初始化动画
		if (!AppState.splashShown) {
			// Message 200 is the only code that makes handleMessage build the animations and start
			// the logo slide.
			mHandler.sendEmptyMessageDelayed(200, 1000);
		} else {
			// The animation already ran in this process, so the views are put directly into the
			// state the animations end in.
			mCenterLogo.setVisibility(View.GONE);
			mRegLogingExpe.setVisibility(View.VISIBLE);
			mTopLogo.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initAnimation() {
		// The distance from the middle of the screen area below the bar to the logo's final
		// centre, which is its top margin plus half its height. For example, a height of 1920 and
		// a bar of 60 give 930; a top of 200 and a logo height of 100 then give 930 - 200 - 50 =
		// 680 px upward.
		int y = (AppConfig.getScreenHeight() - AppConfig.getBarHeight()) / 2 
				- getResources().getDimensionPixelSize(R.dimen.splash_logo_top)
				- getResources().getDimensionPixelSize(R.dimen.splash_logo_height) / 2;
		mUpAnim = new TranslateAnimation(0, 0, 0, -y);
		mUpAnim.setDuration(getResources().getInteger(R.integer.splash_anim_time));
		mUpAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation drops its translation, so the logo is then really moved
				// with layout params. It is centred horizontally with the same top margin, which
				// makes it stay where the slide ended.
				mCenterLogo.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.splash_logo_width),
						getResources().getDimensionPixelSize(R.dimen.splash_logo_height));
				// -1 is RelativeLayout.TRUE, the value addRule expects for a boolean rule such as
				// centring.
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.splash_logo_top);
				mCenterLogo.setLayoutParams(params);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mRegLogingExpe.startAnimation(mShowInAnim);
			}
		});
		
		mShowInAnim = AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.show_in);
		// Fill-after keeps the button row at the animation's final frame once it ends.
		mShowInAnim.setFillAfter(true);
		mShowInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The row is made visible only when the fade starts, so it does not appear before
				// the logo has finished moving.
				mRegLogingExpe.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting the shared flag here means a splash created later skips the one-second
				// delay and both animations.
				AppState.splashShown = true;
				mRegLogingExpe.clearAnimation();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Only request code 200 with a true "success" extra leads on to the profile page. Any
			// other result just falls through to the base handling.
			if(requestCode == 200){
				if(data.getExtras().getBoolean("success")){
					gotoFillProfilePage();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register:
			gotoRegisterPageWithoutPush();
			break;
		case R.id.login:
			gotoLoginPageWithoutPush();
			break;
		case R.id.experience:
			gotoExperiencePageV();
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any message code other than 200 replays only the button-row fade-in.
		if (msg.what == 200) {
			initAnimation();
			mCenterLogo.startAnimation(mUpAnim);
		} else {
			mRegLogingExpe.startAnimation(mShowInAnim);
		}
	}
}
