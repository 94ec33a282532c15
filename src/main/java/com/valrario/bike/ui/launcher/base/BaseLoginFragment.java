/*
 * Shared base for the login and registration screens, combining input checks, page navigation,
 * profile storage and a broadcast receiver. Each check* helper shows a dialog for the first rule
 * the input breaks and returns whether it passed. The goto* helpers hide the keyboard and add a
 * new fragment into R.id.login_layout as one back-stack entry, which initBackListen then counts to
 * switch swipe-back on or off. Profile reads and writes go through a ProfileDetailDao fetched on
 * first use. Subclasses call registerBroacastReceiver and unRegisterBroacastReceiver in pairs to
 * hear distinct-number changes and Weibo auth results.
 */
package com.valrario.bike.ui.launcher.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.valrario.bike.R;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.StringUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.zxing.activity.CaptureActivity;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.launcher.thirdpart.AuthResult;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboService;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BaseFragment;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.launcher.AppWebViewFragment;
import com.valrario.bike.ui.launcher.login.fragment.CountryNoFragment;
import com.valrario.bike.ui.launcher.login.fragment.LoginFragment;
import com.valrario.bike.ui.launcher.register.NewRegisterFillingFragment;
import com.valrario.bike.ui.launcher.register.RegisterFillProfileFragment;
import com.valrario.bike.ui.launcher.register.RegisterFragment;
import com.valrario.bike.ui.launcher.register.RegisterProtocolFragment;
import com.valrario.bike.ui.launcher.register.RegisterTobindFragment;
import com.valrario.bike.ui.launcher.register.SelectSexFragment;
import com.valrario.bike.ui.launcher.resetpwd.RetrievePwdFragment;
import com.valrario.bike.ui.main.MainActivity;

public abstract class BaseLoginFragment extends BasePicFragment {

	/**
	 * Back-stack tags: moveAction adds a page under a tag, and the WithoutPush helpers look it up
	 * to reuse an existing RegisterFragment or LoginFragment.
	 */
	protected static final String REGISTER 			= "register";
	protected static final String LOGIN  			= "login";
	public  static final String SPALASH 			= "spalash";

	/**
	 * Set in onCreate, so they are null before it. QQ and WeChat come from the shared
	 * ServiceManager, while the Weibo service is built for each fragment from the current
	 * activity.
	 */
	protected QQService mQQService;
	protected WeChatService mWeChatService;
	protected WeiboService mWeiboService;
	/**
	 * Fetched on the first saveProfile or getProfile call, using getActivity() at that moment,
	 * then reused.
	 */
	private ProfileDetailDao mProfileDetailDao;

	/**
	 * Receives only between registerBroacastReceiver and unRegisterBroacastReceiver. A
	 * distinct-number change is passed to the changeDistinctNo hook. A Weibo auth result closes
	 * the waiting dialog and shows the result's description.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.valrario.bike.change_distinct_no".equals(intent.getAction())) {
				String changeNo = intent.getStringExtra("distinct_no");
				changeDistinctNo(changeNo);
			} else if ("com.valrario.bike.weibo_auth".equals(intent.getAction())) {
				// Dismissing before the type check means even a broadcast with a missing or wrong
				// extra still closes the waiting dialog.
				dismissDialog();
				Object extra = intent.getSerializableExtra("auth_result");
				// instanceof is false for null, so a missing extra returns without showing
				// anything.
				if (!(extra instanceof AuthResult)) {
					return;
				}
				AuthResult authResult = (AuthResult) extra;
				DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
				dialogBuilder.setMessage(authResult.getDes());
				dialogBuilder.create().show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQQService = ServiceManager.getInstance().getService(QQService.class);
		mWeChatService = ServiceManager.getInstance().getService(WeChatService.class);
		mWeiboService = new WeiboService(mWeakActivity.get());
	}

	protected void saveProfile(ProfileDetail profileDetail) {
		if (mProfileDetailDao == null) {
			mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
		}
		mProfileDetailDao.dataSave(profileDetail);
	}

	/**
	 * Returns null when the DAO throws ComponentException, so callers must be ready for a null
	 * profile.
	 */
	protected ProfileDetail getProfile() {
		ProfileDetail profileDetail = null;
		try {
			if (mProfileDetailDao == null) {
				mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
			}
			profileDetail = mProfileDetailDao.getUserData();
		} catch (ComponentException e) {
			e.printStackTrace();
		}
		return profileDetail;
	}

	/**
	 * Uses the window's decor view as the anchor for hiding the soft keyboard.
	 */
	protected void toVanishKeyboard() {
		View v = mWeakActivity.get().getWindow().peekDecorView();
		AppUtils.hideSoftInput(mWeakActivity.get(), v);
	}

	/**
	 * The title-bar back button hides the keyboard, waits, then pops one entry. The back-stack
	 * listener also casts the host to BaseActivity, so this only suits fragments hosted by a
	 * BaseActivity.
	 */
	protected void initBackListen() {
		if (mTopTitleView != null) {
			mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fragmentManager = mWeakActivity.get().getSupportFragmentManager();
					toVanishKeyboard();
					try {
						// The pause lets the keyboard start closing before the page under it is
						// shown.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Leaves the click as a no-op when nothing has been pushed yet.
					if (fragmentManager.getBackStackEntryCount() >= 1) {
						fragmentManager.popBackStack();
					}
				}
			});
		}
		mWeakActivity.get().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Swipe-back is on only above one entry: after the first goto* push the count is 1
				// and swipe stays off, and after a second push it is 2 and swipe turns on.
				if (((BaseActivity) mWeakActivity.get()).getSupportFragmentManager().getBackStackEntryCount() > 1) {
					((BaseActivity) mWeakActivity.get()).setSwipeEnable(true);
				} else {
					((BaseActivity) mWeakActivity.get()).setSwipeEnable(false);
				}
			}
		});
	}

	/**
	 * Takes a string resource id. Unlike initBackListen, this does not check mTopTitleView for
	 * null.
	 */
	protected void setTitle(int title) {
		mTopTitleView.setTitle(getResources().getString(title));
	}

	protected void alterSuccess() {

		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		dialogBuilder.setStyle(ToastStyle.SUCCESS);
		dialogBuilder.setMessage(getResources().getString(R.string.setting_pwd_success));
		dialogBuilder.create().show();

	}

	/**
	 * Empty or null shows verifycode_check. Any other length than 4 shows verify_wrong: "12345"
	 * has 5 characters and is rejected without further checks.
	 */
	protected boolean checkVerifyCode(String verifyCode) {
		boolean bRet = false;
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		if (null == verifyCode || verifyCode.isEmpty()) {
			dialogBuilder.setMessage(getResources().getString(R.string.verifycode_check));
			dialogBuilder.create().show();
		} else if (verifyCode.length() != 4) {
			dialogBuilder.setMessage(getResources().getString(R.string.verify_wrong));
			dialogBuilder.create().show();
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Length is tested before StringUtils.isPhoneNumber, so a 10-digit input such as "1380013800"
	 * fails on length alone. Both failures share the phonenum_wrong message.
	 */
	protected boolean checkPhoneNum(String phoneNum) {
		boolean bRet = false;
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		if (null == phoneNum || phoneNum.isEmpty()) {
			dialogBuilder.setMessage(getResources().getString(R.string.phonenum_check));
			dialogBuilder.create().show();
		} else if (phoneNum.length() != 11 || !StringUtils.isPhoneNumber(phoneNum)) {
			dialogBuilder.setMessage(getResources().getString(R.string.phonenum_wrong));
			dialogBuilder.create().show();
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * The length bounds 6 and 20 are passed to StringUtils.isLengthInRange, which decides whether
	 * they are inclusive. Content is not checked here.
	 */
	protected boolean checkPassword(String password) {
		boolean bRet = false;
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		if (null == password || password.isEmpty()) {
			dialogBuilder.setMessage(getResources().getString(R.string.pwd_check));
			dialogBuilder.create().show();
		} else if (!StringUtils.isLengthInRange(password, 6, 20)) {
			dialogBuilder.setMessage(getResources().getString(R.string.pwd_wrong));
			dialogBuilder.create().show();
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Checks only presence and equality, in that order: empty pwd, then empty rePwd, then
	 * mismatch. Length rules need a separate checkPassword call.
	 */
	protected boolean checkTwoPwds(String pwd, String rePwd) {
		boolean bRet = false;
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		if (null == pwd || pwd.isEmpty()) {
			dialogBuilder.setMessage(getResources().getString(R.string.new_pwd_check));
			dialogBuilder.create().show();
		} else if (null == rePwd || rePwd.isEmpty()) {
			dialogBuilder.setMessage(getResources().getString(R.string.new_pwd_check_repeat));
			dialogBuilder.create().show();
		} else if (!pwd.equals(rePwd)) {
			dialogBuilder.setMessage(getResources().getString(R.string.pwds_notthesame));
			dialogBuilder.create().show();
		} else {
			bRet = true;
		}
		return bRet;
	}

	protected void loadingHeadImgAlert() {
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		dialogBuilder.setMessage(getResources().getString(R.string.loading_upload_img));
		dialogBuilder.create().show();
	}

	protected void loadupHeadImageFailed() {
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		dialogBuilder.setMessage(getResources().getString(R.string.loading_upload_failed));
		dialogBuilder.create().show();
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a nickname of spaces only still passes.
	 */
	protected boolean checkNick(String nick) {
		DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
		boolean bRet = false;
		if (TextUtils.isEmpty(nick)) {
			builder.setMessage(getResources().getString(R.string.nick_isnull));
			builder.create().show();
			return bRet;
		}
		bRet = true;
		return bRet;
	}

	/**
	 * A head value of "-1" is treated as a failed upload and reported with failed_upload_img
	 * instead of the empty-value message.
	 */
	protected boolean checkProfileHead(String head) {
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		boolean bRet = false;
		if (head == null || head.isEmpty()) {
			dialogBuilder.setMessage(getResources().getString(R.string.headicon_cannnotbenull));
			dialogBuilder.create().show();
		} else if ("-1".equals(head)) {
			dialogBuilder.setMessage(getResources().getString(R.string.failed_upload_img));
			dialogBuilder.create().show();
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Always returns true after queuing the dialog, so callers can use it as a success result.
	 */
	protected boolean bindSuccess() {
		DialogBuilder2 dialogBuilder = new DialogBuilder2(mWeakActivity.get());
		dialogBuilder.setMessage(getResources().getString(R.string.bind_success));
		dialogBuilder.create().show();
		return true;
	}

	/**
	 * Finishing the host after starting MainActivity keeps Back from returning to the login flow.
	 */
	protected void gotoMainPage() {
		toVanishKeyboard();
		Intent intent = new Intent(mWeakActivity.get(), MainActivity.class);
		mWeakActivity.get().startActivity(intent);
		mWeakActivity.get().finish();
	}

	protected void gotoBindChoice() {
		moveAction(new RegisterTobindFragment());
	}

	/**
	 * uMengEvent records the named step before the page is pushed. gotoFillDataPage and
	 * gotoRegisterPage do the same with their own names.
	 */
	protected void gotoFillProfilePage() {
		uMengEvent("reg_next_gender");
		moveAction(new RegisterFillProfileFragment());
	}

	protected void gotoSelectSexPage() {
		moveAction(new SelectSexFragment());
	}

	protected void gotoFillDataPage() {
		uMengEvent("reg_next_weight");
		moveAction(new NewRegisterFillingFragment());
	}

	protected void gotoRegisterPage() {
		uMengEvent("reg_next_phone");
		moveAction(new RegisterFragment(), REGISTER);
	}

	protected void gotoLoginPage() {
		moveAction(new LoginFragment(), LOGIN);
	}

	protected void gotoCountryNoPage() {
		moveAction(new CountryNoFragment(), "country");
	}

	protected void gotoProtocolPage() {
		moveAction(new RegisterProtocolFragment());
	}

	protected void gotoRetrievePwd() {
		moveAction(new RetrievePwdFragment());
	}

	protected void gotoKnowBike() {
		moveAction(new AppWebViewFragment());
	}

	/**
	 * Reuses the RegisterFragment already added under its tag instead of stacking a second
	 * instance.
	 */
	protected void gotoRegisterPageWithoutPush() {
		if (mWeakActivity.get().getSupportFragmentManager().findFragmentByTag(REGISTER) == null) {
			moveAction(new RegisterFragment(), REGISTER);
		} else {
			moveActionWithoutPush(REGISTER);
		}
	}

	protected void gotoLoginPageWithoutPush() {
		if (mWeakActivity.get().getSupportFragmentManager().findFragmentByTag(LOGIN) == null) {
			moveAction(new LoginFragment(), LOGIN);
		} else {
			moveActionWithoutPush(LOGIN);
		}
	}

	/**
	 * Builds the push by hand so it can pass type 100 in the arguments, which a plain moveAction
	 * call cannot set.
	 */
	protected void gotoExperiencePageV() {
		uMengEvent("reg_next_phone");
		toVanishKeyboard();
		FragmentTransaction transaction = mWeakActivity.get().getSupportFragmentManager().beginTransaction();
		RegisterTobindFragment f = new RegisterTobindFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 100);
		f.setArguments(bundle);
		setTransactionAnim(transaction);
		transaction.add(R.id.login_layout, f);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * @deprecated 该方式已废弃
	 */
	@Deprecated
	protected void gotoExperiencePage() {
		Intent intent = new Intent(mWeakActivity.get(), CaptureActivity.class);
		intent.putExtra("type", 100);
		startActivityFromFragmentForResult(intent, 100);
	}

	/**
	 * otherPager is forwarded as the scanner's "type" extra. The result comes back with request
	 * code 200 to onActivityResult, which here only calls super, so subclasses must override it to
	 * use the scan.
	 */
	protected void gotoBindDevice(int otherPager) {
		uMengEvent("scan_binding");
		toVanishKeyboard();
		Intent intent = new Intent(mWeakActivity.get(), CaptureActivity.class);
		intent.putExtra("type", otherPager);
		startActivityFromFragmentForResult(intent, 200);
	}

	/**
	 * Uses add, not replace, so the previous page stays underneath. Each push is exactly one
	 * back-stack entry, which is the count initBackListen reads.
	 */
	private void moveAction(BaseFragment f) {
		toVanishKeyboard();
		FragmentTransaction transaction = mWeakActivity.get().getSupportFragmentManager().beginTransaction();
		setTransactionAnim(transaction);
		transaction.add(R.id.login_layout, f);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * The tag is what findFragmentByTag matches in the WithoutPush helpers.
	 */
	private void moveAction(BaseFragment f, String tag) {
		toVanishKeyboard();
		FragmentTransaction transaction = mWeakActivity.get().getSupportFragmentManager().beginTransaction();
		setTransactionAnim(transaction);
		transaction.add(R.id.login_layout, f, tag);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Removes the tagged fragment and adds it again in one transaction, bringing it to the top as
	 * a new back-stack entry. Callers first check that the tag exists, since f comes from that
	 * lookup.
	 */
	private void moveActionWithoutPush(String tag) {
		toVanishKeyboard();
		BaseFragment f = (BaseFragment) mWeakActivity.get().getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction transaction = mWeakActivity.get().getSupportFragmentManager().beginTransaction();
		setTransactionAnim(transaction);
		transaction.remove(f);
		transaction.add(R.id.login_layout, f, tag);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hook for the distinct-number broadcast. It does nothing by default, so only subclasses that
	 * override it react.
	 */
	protected void changeDistinctNo(String changeNo) {};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The priority only affects ordered broadcasts. Each call must be matched by one
	 * unRegisterBroacastReceiver call on the same activity, because unregistering a receiver that
	 * is not registered throws IllegalArgumentException.
	 */
	public void registerBroacastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addAction("com.valrario.bike.change_distinct_no");
		intentFilter.addAction("com.valrario.bike.weibo_auth");
		mWeakActivity.get().registerReceiver(mReceiver, intentFilter);
	}

	public void unRegisterBroacastReceiver() {
		mWeakActivity.get().unregisterReceiver(mReceiver);
	}
}
