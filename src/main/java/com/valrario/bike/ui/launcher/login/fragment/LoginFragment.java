/*
 * Runs the phone-and-password login screen and its QQ, WeChat and Weibo alternatives, then routes
 * the user by a process flag: 0 goes to the fill-profile page, and other values go to the main
 * page. Phone and QQ login report through listener callbacks. WeChat results arrive as a
 * "notify_process2" broadcast that mReceiver handles. Weibo runs in WbAuthActivity and returns
 * through onActivityResult with result code 2000. initData fills the phone field from the last
 * logged-in number or from the cached profile. mRegister records whether wxLogin registered
 * mReceiver, so onDestroy unregisters it only in that case.
 */
package com.valrario.bike.ui.launcher.login.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboLogin;
import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;
import com.valrario.bike.ui.launcher.login.activity.WbAuthActivity;

public class LoginFragment extends BaseLoginFragment implements View.OnClickListener {

	private ClearableEditText mPhoneNumber;
	private TextView mForgetPwd;
	private TextView mCountrytNo;
	private ClearableEditText mPwd;
	private Button mNext;
	private LoginService mLoginService;
	private WeiboLogin mWeiboLogin;
	
	/**
	 * Country code with its leading plus. next() drops the first character, so "+86" is sent as
	 * "86". changeDistinctNo replaces the value when the user picks another country.
	 */
	private String mDistinctNo = "+86";
	private String phoneNum;
	private String pwd;
	/**
	 * Set to true once wxLogin has registered mReceiver on the activity.
	 */
	private boolean mRegister;
	
	/**
	 * Handles the WeChat result broadcast. A process2 of 0 opens the fill-profile page and 1 opens
	 * the main page. A missing extra defaults to -1, and then nothing happens.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("notify_process2")) {
                int process2 = intent.getIntExtra("process2", -1);
                if (process2 == 0) {
                    gotoFillProfilePage();
                } else if (process2 == 1) {
                    gotoMainPage();
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the base-class receiver. onDestroy pairs it with unRegisterBroacastReceiver.
        registerBroacastReceiver();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's layout_ attributes are not resolved
		// against a container.
		mRootView = inflater
				.inflate(R.layout.launcher_login_fragment, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mPhoneNumber = (ClearableEditText) mRootView.findViewById(R.id.register_username);
		mPwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);
		mNext = (Button) mRootView.findViewById(R.id.register_next);
		mNext.setOnClickListener(this);
		initBackListen();
		
		mRootView.findViewById(R.id.qq_imageview).setOnClickListener(this);
		mRootView.findViewById(R.id.weibo_imageview).setOnClickListener(this);
		mRootView.findViewById(R.id.wechat_imageview).setOnClickListener(this);
		
		mForgetPwd = (TextView) mRootView.findViewById(R.id.forget_pwd);
		mForgetPwd.setOnClickListener(this);
		mCountrytNo = (TextView) mRootView.findViewById(R.id.country_no_textview);
		mCountrytNo.setOnClickListener(this);
		mTopTitleView.setDivideGone();
	}

  @Override
  protected void initData() {
      mLoginService = ServiceManager.getInstance().getService(LoginService.class);
      initHandler();
      UserLogInfoPref userLogInfo = new UserLogInfoPref(getActivity().getApplicationContext());
      ProfileDetail profileDetail = null;
      // The last phone number in UserLogInfoPref takes priority. Only when it is null or empty
      // does the code fall back to the cached profile's phone. A failure reading the profile is
      // printed and leaves the field blank.
      if (null != userLogInfo.getLastPhoneNum() && !userLogInfo.getLastPhoneNum().isEmpty()) {
          mPhoneNumber.setText(userLogInfo.getLastPhoneNum());
      } else {
          try {
              profileDetail = getProfile();
          } catch (Exception e) {
              e.printStackTrace();
          }
          if (null != profileDetail && null != profileDetail.getUser() && null != profileDetail.getUser().getPhone() && !profileDetail.getUser().getPhone().isEmpty()) {
              mPhoneNumber.setText(profileDetail.getUser().getPhone());
          }
      }
      mNext.setText(getResources().getString(R.string.login));
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (null != data) {
          // With RESULT_OK or 200, only request code 200 with a true "success" extra opens the
          // fill-profile page.
          if (resultCode == Activity.RESULT_OK || resultCode == 200) {
              if (requestCode == 200) {
                  if (data.getExtras().getBoolean("success")) {
                      gotoFillProfilePage();
                  }
              }
          } else if (resultCode == 2000) {
              dismissDialog();
              switch (data.getIntExtra("process", -2)) {
                  case -1:
                      defaultHandleError((ErrorCode) data.getSerializableExtra("wbauth_error"), 0);
                      break;
                  case 0:
                      gotoFillProfilePage();
                      break;
                  case 1:
                      gotoMainPage();
                      break;
              }
          }
      }
      // The super call runs even when data is null.
      super.onActivityResult(requestCode, resultCode, data);
  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.country_no_textview:
	          gotoCountryNoPage();
	          break;
			case R.id.register_next:
			    // Two analytics events are logged before the phone login attempt.
			    uMengEvent("login_ButtonTouch");
                uMengEvent("login_Phone");
				next();
				break;
			case R.id.forget_pwd:
				gotoRetrievePwd();
				break;
			case R.id.wechat_imageview:
			    uMengEvent("login_weixin");
			    wxLogin();
				break;
			case R.id.qq_imageview:
			    uMengEvent("login_qq");
				qqLogin();
				break;
			case R.id.weibo_imageview:
			    uMengEvent("login_weibo");
				weiboLogin();
				break;
		}
	}
	
	private void weiboLogin() {
	    // The dialog shown here is closed in the result code 2000 branch of onActivityResult.
	    showDialog();
	    Intent intent = new Intent(mWeakActivity.get(), WbAuthActivity.class);
        // Uses request code 0. Weibo results are matched by result code 2000, not by this request
        // code.
        startActivityFromFragmentForResult(intent, 0);
  }
	
	public void wbAutoCallback(int requestCode, int resultCode, Intent data) {
	    if (mWeiboLogin != null) {
	        mWeiboLogin.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	private void loginToServer(final String wbOauth, final String wbUid) {
        ThirdLoginRequest tlr = new ThirdLoginRequest();
        tlr.setAccessToken(wbOauth);
        tlr.setThirdId(wbUid);
        tlr.setAccountType(HttpConstant.ThirdLogin.ThirdLoginType.WB_TYPE.getType());
        mLoginService.login(tlr, new UICallbackListener<Data<LoginResp>>(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Data<LoginResp> data) {
                onThirdLoginData(data);
            }

            public void onThirdLoginData(Data<LoginResp> data) {
                dismissDialog();
                
            }

            @Override
            public void handleError(ErrorCode code) {
                dismissDialog();
            }
        });
    }
	
	private void wxLogin() {
	    IntentFilter intentFilter = new IntentFilter("notify_process2");
        // The receiver is registered before auth starts, so the result broadcast is not missed.
        mWeakActivity.get().registerReceiver(mReceiver, intentFilter);
        
	    mRegister = true;
	    mWeChatService.sendAuthRep();
	}
	
	private void qqLogin() {
	    mQQService.authorise(mWeakActivity.get(), new UICallbackListener<Data<LoginResp>>(mWeakFragment.get()) {
            @Override public void handleSuccess(Data<LoginResp> respData) {
                onQqLoginData(respData);
            }

            // Records "qq" as the login kind in prefs and in AppState and caches the profile. It
            // then routes on process2: 0 opens fill profile, and any other value opens the main
            // page.
            public void onQqLoginData(Data<LoginResp> data) {
                mSharePre.saveLoginKind("qq");
                AppState.loginKind = "qq";
                cacheProfile(data.getData());
                if (data.getData().getProcess2() == 0) {
                    gotoFillProfilePage();
                } else {
                    gotoMainPage();
                }
            }

            @Override public void handleError(ErrorCode errorCode) {
                // Passes 0 as the second argument, where the phone path passes the request's error
                // resource.
                defaultHandleError(errorCode, 0);
            }
        });
	}
	
	/**
	 * Caches only the user id and nickname, so other ProfileDetail fields stay unset in the saved
	 * object.
	 */
	private void cacheProfile(LoginResp resp) {
	    ProfileDetail pd = new ProfileDetail();
        pd.userId = resp.getUserId();
        pd.nickname = resp.getNickName();
        saveProfile(pd);
	}

	private void next() {
		pwd = mPwd.getText().toString();
		phoneNum = mPhoneNumber.getText().toString();
		// Both checks must pass. Otherwise no dialog is shown and no request is sent.
		if (checkPhoneNum(phoneNum) && checkPassword(pwd)) {
		    showDialog();
		    // This local LoginService hides the field of the same name and is fetched fresh from
		    // ServiceManager.
		    LoginService mLoginService = ServiceManager
                    .getInstance().getService(LoginService.class);
		    final LoginRequest request = new LoginRequest(phoneNum, pwd);
		    request.setCountryCode(mDistinctNo.substring(1));
			mLoginService.login(request, new UICallbackListener<Data<LoginResp>>(this) {
	                    @Override
	                    public void handleSuccess(Data<LoginResp> data) {
	                        onLoginData(data);
	                    }
	
	                    public void onLoginData(Data<LoginResp> data) {
	                        dismissDialog();
	                        mSharePre.saveLoginKind("700Bike");
	                        AppState.loginKind = "700Bike";
	                        // Routing happens only when the response code is 1, and otherwise the
	                        // user stays on this screen after the dialog closes. The profile is
	                        // cached after the navigation call, not before it.
	                        if (data.getCode() == 1) {
	                            if (data.getData().getProcess2() == 0) {
	                                gotoFillProfilePage();
	                            } else {
	                                gotoMainPage();
	                            }
	                            cacheProfile(data.getData());
	                        }
	                    }
	
	                    @Override
	                    public void handleError(ErrorCode errorCode) {
	                        dismissDialog();
	                        // The request supplies its own error resource for defaultHandleError.
	                        defaultHandleError(errorCode,request.getErrorRes());
	                    }
			});
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (mRegister == true) {
            // Unregisters only when wxLogin has registered the receiver.
            mWeakActivity.get().unregisterReceiver(mReceiver);
        }
        unRegisterBroacastReceiver();
    }
	
    @Override
    protected void changeDistinctNo(String text) {
        super.changeDistinctNo(text);
        // Keeps the field and the label in step, so the next login sends the newly chosen code.
        mDistinctNo = text;
        mCountrytNo.setText(mDistinctNo);
    }
}
