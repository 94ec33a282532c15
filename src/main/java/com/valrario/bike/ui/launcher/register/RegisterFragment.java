/*
 * Runs the registration screen: phone sign-up with an SMS code, plus WeChat, Weibo and QQ sign-in.
 * The verify-code button first asks the server whether the number exists; only when the flag is
 * not 1 does it start the button countdown and request an SMS code, and an SMS failure stops the
 * countdown. Register validates phone, code and password, sends them with the country code, and on
 * reply code 1 caches the user id and opens the profile page. WeChat results arrive by broadcast,
 * Weibo results through onActivityResult and QQ results through a callback, each choosing the
 * profile page or the main page.
 */
package com.valrario.bike.ui.launcher.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.ChronometerButton;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboLogin;
import com.valrario.bike.transport.http.model.request.launcher.login.PhoneNumCheckRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.RegRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.SmsValidateRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.transport.http.model.response.launcher.login.PhoneNumCheckResp;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;
import com.valrario.bike.ui.launcher.login.activity.WbAuthActivity;

public class RegisterFragment extends BaseLoginFragment implements View.OnClickListener {

    /**
     * Countdown value handed to the verify-code button's setTime just before each start.
     */
    private final int BTN_DEFAULT_TIMELIMIT = 60;

    private ClearableEditText mPhoneNumber;
    private ClearableEditText mPwd;
    private EditText mVerifyCode;
    private ChronometerButton mGetVerifyCode;
    private Button mNext;
    /**
     * Caption loaded in onCreateView, applied in initView and put back on the button after a
     * failed SMS request.
     */
    private String verifyBtnTitle;
    /**
     * Snapshots of the input fields taken when a request is built; phoneNum is also written into
     * the profile cached after registration or QQ sign-in.
     */
    private String phoneNum;
    private String pwd;
    private String verifyCode;

    private TextView mCountryNo;
    /**
     * Dialling prefix shown in the country field; requests send it without its first character, so
     * "+86" goes out as "86", and changeDistinctNo replaces it.
     */
    private String mDistinctNo = "+86";

    private WeiboLogin mWeiboLogin;

    // Receives the result of the WeChat authorisation
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "notify_process2" action is handled; the "process2" extra of 0 opens the
            // profile page, 1 opens the main page, and the default -1 or any other value does
            // nothing.
            if (intent.getAction().equals("notify_process2")) {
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
        // Paired with unRegisterBroacastReceiver in onDestroy.
        registerBroacastReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in mRootView, which initView searches for every widget.
        mRootView = inflater.inflate(R.layout.launcher_register_fragment, null);
        verifyBtnTitle = getResources().getString(R.string.launcher_getverifycode);

        return mRootView;
    }

    @Override
    protected void initView() {
        mRootView.findViewById(R.id.textView1).setOnClickListener(this);
        mPhoneNumber = (ClearableEditText) mRootView.findViewById(R.id.register_username);
        mPwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);
        mVerifyCode = (EditText) mRootView.findViewById(R.id.register_verifycode);
        mGetVerifyCode = (ChronometerButton) mRootView.findViewById(R.id.register_get_verifycode);
        mGetVerifyCode.setText(verifyBtnTitle);
        mNext = (Button) mRootView.findViewById(R.id.register_next);
        mGetVerifyCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = mPhoneNumber.getSelectionStart();
                int selectionEnd = mPhoneNumber.getSelectionEnd();
                if (selectionEnd - selectionStart == 11) {
                }
            }
        });

        initBackListen();
        mRootView.findViewById(R.id.qq_imageview).setOnClickListener(this);
        mRootView.findViewById(R.id.weibo_imageview).setOnClickListener(this);
        mRootView.findViewById(R.id.wechat_imageview).setOnClickListener(this);

        mCountryNo = (TextView) mRootView.findViewById(R.id.country_no_textview);
        mCountryNo.setOnClickListener(this);

        mTopTitleView.setDivideGone();
    }

    @Override
    protected void initData() {
        mNext.setText(R.string.register);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 moves on to the profile page only when an intent came back and its
        // "success" extra is true.
        if (requestCode == 200) {
            if (data != null && data.getExtras().getBoolean("success")) {
                gotoFillProfilePage();
            }
        } else if (resultCode == 2000) {
            dismissDialog();
            switch (data.getIntExtra("process", -2)) {
                case -1:
                    ErrorCode code = (ErrorCode) data.getSerializableExtra("wbauth_error");
                    defaultHandleError(code, 0);
                    break;
                case 0:
                    gotoFillProfilePage();
                    break;
                case 1:
                    gotoMainPage();
                    break;
                default:
                    break;
            }
        }

        // The base class still receives every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes phoneNum from the field before validating it, so checkPhoneNumRequest works with
     * the same number.
     */
    private boolean checkCode() {
        phoneNum = mPhoneNumber.getText().toString();
        return checkPhoneNum(phoneNum);
    }

    /**
     * Second step of getting a code: sends the SMS request for phoneNum. Success is only logged;
     * an error is reported and the countdown started in handlePhoneNumChecked is stopped, with the
     * original caption restored.
     */
    private void VerifyCodeRequest() {
        HttpCommonService httpCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
        final SmsValidateRequest smsValidateRequest = new SmsValidateRequest();
        smsValidateRequest.setPhone(phoneNum);

        httpCommonService.excute(
                smsValidateRequest,
                new TypeToken<SimpleData>() {
                },
                new UICallbackListener(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(Object successObject) {
                        SimpleData smsValidated = (SimpleData) successObject;
                        handleSmsValidated(smsValidated);
                    }

                    public void handleSmsValidated(SimpleData smsValidated) {
                        Log.d("Test", "SmsValidateRequest handleSuccess" + smsValidated);
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                        Log.d("Test", "SmsValidateRequet ErrorCode:" + code);
                        defaultHandleError(code, smsValidateRequest.getErrorRes());
                        mGetVerifyCode.stop();
                        mGetVerifyCode.setText(verifyBtnTitle);
                    }
                }
        );
    }

    /**
     * Handler for the verify-code button: the server check runs only when checkCode accepts the
     * number.
     */
    private void getVerifyCode() {
        if (checkCode()) {
            checkPhoneNumRequest();
        }
    }

    /**
     * Asks the server whether phoneNum is already registered, sending the prefix without its first
     * character.
     */
    private void checkPhoneNumRequest() {
        setPhoneNum();
        final PhoneNumCheckRequest phoneNumCheckRequest = new PhoneNumCheckRequest();
        HttpCommonService httpCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
        phoneNumCheckRequest.setPhone(phoneNum);
        phoneNumCheckRequest.setCountryCode(mDistinctNo.substring(1));
        httpCommonService.excute(
                phoneNumCheckRequest,
                new TypeToken<Data<PhoneNumCheckResp>>() {
                },
                new UICallbackListener(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(Object successObject) {
                        Data<PhoneNumCheckResp> data = (Data<PhoneNumCheckResp>) successObject;
                        handlePhoneNumChecked(data);
                    }

                    public void handlePhoneNumChecked(Data<PhoneNumCheckResp> data) {
                        // An exist value of 1 shows a dialog and sends no code. Any other value
                        // starts the countdown first and then fires the SMS request, so a failure
                        // there stops a timer that is already running.
                        if (data.getData().getExist() == 1) {
                            DialogBuilder2 dialogBuilder2 = new DialogBuilder2((Context) mWeakActivity.get());
                            dialogBuilder2.setMessage(getResources().getString(R.string.phonenum_registed));
                            dialogBuilder2.build().show();
                        } else {
                            mGetVerifyCode.setTime(BTN_DEFAULT_TIMELIMIT);
                            mGetVerifyCode.start();
                            VerifyCodeRequest();
                        }
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                        defaultHandleError(code, phoneNumCheckRequest.getErrorRes());
                    }
                }
        );
    }

    private void setPhoneNum() {
        phoneNum = mPhoneNumber.getText().toString();
    }

    /**
     * Builds a profile with just the phone and user id, saves the user id to shared preferences,
     * restores login state for the activity, then stores the profile.
     */
    private void cacheProfile(LoginResp loginResp) {
        ProfileDetail profileDetail = new ProfileDetail();
        profileDetail.phone = phoneNum;
        profileDetail.userId = loginResp.getUserId();

        mSharePre.saveUserId(loginResp.getUserId());
        AppUtils.restoreLoginState(mWeakActivity.get());
        saveProfile(profileDetail);
    }

    /**
     * The validators run left to right and stop at the first failure, so the loading dialog and
     * the request start only when phone, code and password all pass.
     */
    private void confirm() {
        pwd = mPwd.getText().toString();
        verifyCode = mVerifyCode.getText().toString();
        setPhoneNum();
        if (checkPhoneNum(phoneNum) && checkVerifyCode(verifyCode) && checkPassword(pwd)) {
            showDialog();
            final RegRequest regRequest = new RegRequest();
            regRequest.setPassword(pwd);
            regRequest.setPhone(phoneNum);
            regRequest.setSmsVerifyCode(verifyCode);
            regRequest.setCountryCode(mDistinctNo.substring(1));
            LoginService loginService = ServiceManager.getInstance().getService(LoginService.class);
            loginService.register(
                    phoneNum,
                    regRequest,
                    new UICallbackListener(this) {
                        @Override
                        public void handleSuccess(Object successObject) {
                            Data<LoginResp> data = (Data<LoginResp>) successObject;
                            handleRegistered(data);
                        }

                        public void handleRegistered(Data<LoginResp> successObject) {
                            // Every reply that reaches here closes the dialog and saves the login
                            // kind; only code 1 caches the profile and moves on, so other codes
                            // leave the user on this screen.
                            RegisterFragment.this.dismissDialog();
                            mSharePre.saveLoginKind("700Bike");
                            if (successObject.getCode() == 1) {
                                cacheProfile(successObject.getData());
                                next();
                            }
                        }

                        @Override
                        public void handleError(ErrorCode code) {
                            defaultHandleError(code, regRequest.getErrorRes());
                            RegisterFragment.this.dismissDialog();
                        }
                    }
            );
        }
    }

    private void next() {
        gotoFillProfilePage();
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id; the register and social buttons first log an analytics event
        // through uMengEvent.
        switch (v.getId()) {
            case R.id.register_get_verifycode:
                getVerifyCode();
                break;
            case R.id.textView1:
                gotoProtocolPage();
                break;
            case R.id.country_no_textview:
                gotoCountryNoPage();
                break;
            case R.id.register_next:
                uMengEvent("register_ButtonTouch");
                confirm();
                break;
            case R.id.wechat_imageview:
                uMengEvent("register_weixin");
                wxLogin();
                break;
            case R.id.qq_imageview:
                uMengEvent("register_qq");
                qqLogin();
                break;
            case R.id.weibo_imageview:
                uMengEvent("register_weibo");
                weiboLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Set once wxLogin registers mReceiver on the activity, so onDestroy unregisters it only after
     * it was added.
     */
    private boolean mRegister;

    /**
     * The receiver is registered before the auth request goes out, so the "notify_process2"
     * broadcast with the outcome can be caught.
     */
    private void wxLogin() {
        IntentFilter intentFilter = new IntentFilter("notify_process2");
        mWeakActivity.get().registerReceiver(mReceiver, intentFilter);
        mRegister = true;
        mWeChatService.sendAuthRep();
    }

    /**
     * Shows the loading dialog, which onActivityResult closes when result code 2000 arrives, and
     * starts the authorisation activity with request code 0.
     */
    private void weiboLogin() {
        showDialog();
        Intent intent = new Intent(mWeakActivity.get(), WbAuthActivity.class);
        startActivityFromFragmentForResult(intent, 0);
    }

    /**
     * Passes activity results on to mWeiboLogin, and does nothing while that field is null.
     */
    public void wbAutoCallback(int requestCode, int resultCode, Intent data) {
        if (mWeiboLogin != null) {
            mWeiboLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success the login kind "qq" is stored in both preferences and AppState and the profile is
     * cached; process2 of 0 opens the profile page and any other value the main page.
     */
    private void qqLogin() {
        mQQService.authorise(mWeakActivity.get(),
                new UICallbackListener(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(Object successObject) {
                        Data<LoginResp> data = (Data<LoginResp>) successObject;
                        handleQqLogin(data);
                    }

                    public void handleQqLogin(Data<LoginResp> data) {
                        mSharePre.saveLoginKind("qq");
                        AppState.loginKind = "qq";
                        cacheProfile(data.getData());
                        if (data.getData().getProcess2() == 0) {
                            gotoFillProfilePage();
                        } else {
                            gotoMainPage();
                        }
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                        defaultHandleError(code, 0);
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that wxLogin added, only if it was added; the registration made in
        // onCreate is undone on the next line.
        if (mRegister)
            mWeakActivity.get().unregisterReceiver(mReceiver);
        unRegisterBroacastReceiver();
    }

    @Override
    protected void changeDistinctNo(String distiinctNo) {
        super.changeDistinctNo(distiinctNo);
        mDistinctNo = distiinctNo;
        mCountryNo.setText(mDistinctNo);
    }
}
