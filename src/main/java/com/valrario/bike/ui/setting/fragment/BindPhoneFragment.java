/*
 * Lets a user bind a phone number to the account, or replace the number already bound. initData
 * reads the stored user profile and login kind to pick the tips text, the title and the
 * right-button label. Getting a code takes two network calls in sequence: an existence check on
 * the number, then the SMS request, sent only when the number is not yet registered, with the
 * countdown button started between them. The right title button validates phone, code and password
 * and sends UserBindPhoneReq. On success the screen either pops or opens ReplaceModifyFragment,
 * depending on the login kind and the back stack.
 */
package com.valrario.bike.ui.setting.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.ChronometerButton;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.launcher.login.PhoneNumCheckRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.SmsValidateRequest;
import com.valrario.bike.transport.http.model.request.setting.UserBindPhoneReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.PhoneNumCheckResp;
import com.valrario.bike.transport.http.model.response.mine.info.User;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

public class BindPhoneFragment extends BaseLoginFragment {
    private ClearableEditText mPhoneNumber;
    private ClearableEditText mPwd;
    private EditText mVerifyCode;
    private ChronometerButton mGetVerifyCode;
    private User mUser;
    private UserProfileDao mUserDao;

    private TextView mBindPhoneTv;

    /**
     * Original label of the code button, saved so it can be put back when the SMS request fails.
     */
    private String verifyBtnTitle;
    /**
     * Phone number last read from the input. bindPhone reads the field again, so the number bound
     * is whatever the field holds at submit time, not necessarily the one the code was sent to.
     */
    private String mPhoneNum;
    private String verifyCode;
    private String pwd;

    /**
     * Countdown value handed to the code button's setTime each time a code is requested.
     */
    private final int BTN_DEFAULT_TIMELIMIT = 60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        mRootView = inflater.inflate(R.layout.fragment_bind_phone, null);
        return mRootView;
    }

    @Override
    protected void initView() {

        verifyBtnTitle = getResources().getString(R.string.launcher_getverifycode);

        mBindPhoneTv = (TextView) mRootView.findViewById(R.id.bind_phone_textview);

        mPhoneNumber = (ClearableEditText) mRootView.findViewById(R.id.register_username);
        mPwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);
        mVerifyCode = (EditText) mRootView.findViewById(R.id.register_verifycode);
        mGetVerifyCode = (ChronometerButton) mRootView.findViewById(R.id.register_get_verifycode);
        mGetVerifyCode.setText(verifyBtnTitle);

        // This only starts the existence check; the countdown does not start until that check
        // reports the number as free.
        mGetVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        // The right title button is the submit action in both the bind mode and the replace mode.
        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    @Override
    protected void initData() {
        mUserDao = new UserProfileDao(mWeakActivity.get());
        // Loads the profile saved for the current user id. The phone check below reads it
        // directly, so a profile must be stored for this id.
        mUser = mUserDao.getDataOfObj(AppState.getInstance().getUserId(), new TypeToken<User>() {
        });

        // 填写原手机号码
        if (!TextUtils.isEmpty(mUser.getPhone())) {
            // A stored phone means replace mode: the tips show the current number, and the title
            // and right button switch to replace.
            mBindPhoneTv.setText(getResources().getString(R.string.replace_phone_tips, mUser.getPhone()));
            mTopTitleView.setRightText(R.string.replace);
            mTopTitleView.setTitle(R.string.replace_phone);
        } else {
            // 第三方登陆， 手机号码为空
            if ("wechat".equals(mSharePre.getLoginKind())) {
                // No stored phone means a third-party login, so the tips name the platform that
                // matches the saved login kind. For any other kind the tips text is left as the
                // layout set it, while the title and button still switch to bind mode.
                mBindPhoneTv.setText(getResources().getString(R.string.bind_phone_tips, "微信"));

            } else if ("weibo".equals(mSharePre.getLoginKind())) {
                mBindPhoneTv.setText(getResources().getString(R.string.bind_phone_tips, "微博"));

            } else if ("qq".equals(mSharePre.getLoginKind())) {
                mBindPhoneTv.setText(getResources().getString(R.string.bind_phone_tips, "QQ"));
            }

            mTopTitleView.setRightText(R.string.bind);
            mTopTitleView.setTitle(R.string.account_manage);
        }
    }


    /**
     * Validates the number locally with the base-class check first; if it fails, no request is
     * sent and the countdown does not start.
     */
    private void getVerifyCode() {
        mPhoneNum = mPhoneNumber.getText().toString();

        if (checkPhoneNum(mPhoneNum)) {

            checkPhoneNumRequest();
        }
    }

    private void checkPhoneNumRequest() {
        final PhoneNumCheckRequest request = new PhoneNumCheckRequest();
        request.setPhone(mPhoneNum);
        mCommonService.excute(
                request,
                new TypeToken<Data<PhoneNumCheckResp>>() {
                },
                new UICallbackListener<Data<PhoneNumCheckResp>>(mWeakFragment
                        .get()) {
                    @Override
                    public void handleSuccess(Data<PhoneNumCheckResp> data) {
                        handlePhoneNumCheck(data);
                    }

                    public void handlePhoneNumCheck(
                            Data<PhoneNumCheckResp> data) {

                        // An exist value of 1 means the number already belongs to an account, so a
                        // dialog is shown and no SMS is sent. Any other value starts the countdown
                        // and requests the code.
                        if (1 == data.getData().getExist()) {

                            DialogBuilder2 dialog = new DialogBuilder2(mWeakActivity.get());
                            dialog.setMessage(getResources().getString(R.string.phonenum_registed));
                            dialog.create().show();
                        } else {

                            // The countdown starts before the SMS request goes out; if that
                            // request fails, VerifyCodeRequest stops the countdown again.
                            mGetVerifyCode.setTime(BTN_DEFAULT_TIMELIMIT);
                            mGetVerifyCode.start();

                            VerifyCodeRequest();
                        }
                    }

                    @Override
                    public void handleError(ErrorCode errorCode) {
                        defaultHandleError(errorCode, request.getErrorRes());
                    }
                });
    }

    /**
     * Asks the server to send a code to mPhoneNum. Success only logs, and the user then types the
     * received code into the code field.
     */
    private void VerifyCodeRequest() {

        final SmsValidateRequest request = new SmsValidateRequest();
        request.setPhone(mPhoneNum);
        mCommonService.excute(
                request,
                new TypeToken<SimpleData>() {
                },
                new UICallbackListener<SimpleData>(mWeakFragment.get()) {
                    @Override
                    public void handleSuccess(SimpleData simpleData) {
                        handleSmsValidate(simpleData);
                    }

                    public void handleSmsValidate(SimpleData data) {
                        Log.d("Test", "SmsValidateRequest handleSuccess"
                                + data);
                    }

                    @Override
                    public void handleError(ErrorCode errorCode) {
                        Log.d("Test", "SmsValidateRequet ErrorCode:"
                                + errorCode);
                        defaultHandleError(errorCode, request.getErrorRes());

                        // Stops the countdown and restores the saved label so the user can ask for
                        // a code again.
                        mGetVerifyCode.stop();
                        mGetVerifyCode.setText(verifyBtnTitle);
                    }
                });
    }

    /**
     * Reads all three fields fresh and validates them in the order phone, code, password. The &&
     * stops at the first failing check, so later checks are not run.
     */
    private void bindPhone() {
        pwd = mPwd.getText().toString();
        verifyCode = mVerifyCode.getText().toString();
        mPhoneNum = mPhoneNumber.getText().toString();

        if (checkPhoneNum(mPhoneNum) && checkVerifyCode(verifyCode)
                && checkPassword(pwd)) {
            // The progress dialog shown here is dismissed in both the success callback and the
            // error callback.
            showDialog();
            final UserBindPhoneReq request = new UserBindPhoneReq();
            request.setPhone(mPhoneNum);
            request.setSmsVerifyCode(verifyCode);
            request.setPassword(pwd);

            mCommonService
                    .excute(request,
                            new TypeToken<SimpleData>() {
                            },
                            new UICallbackListener<SimpleData>(
                                    mWeakFragment.get()) {
                                @Override
                                public void handleSuccess(SimpleData data) {
                                    handleBindResult(data);
                                }

                                public void handleBindResult(SimpleData data) {
                                    dismissDialog();

                                    DialogBuilder2 dialog = new DialogBuilder2(mWeakActivity.get());
                                    dialog.setMessage(getResources().getString(R.string.bind_phone_success));
                                    dialog.create().show();
                                    dialog.setToastStyle(ToastStyle.SUCCESS);

                                    // Accounts with login kind "700Bike" return to the previous
                                    // screen. For other kinds, if a fragment tagged
                                    // "replace_modify" is already in the activity's fragment
                                    // manager, the screen pops back to it instead of stacking a
                                    // second one; otherwise ReplaceModifyFragment is opened under
                                    // that tag.
                                    if ("700Bike".equals(mSharePre.getLoginKind())) {
                                        popFragment();
                                    } else {
                                        if (((BaseActivity) mWeakActivity.get()).getSupportFragmentManager().findFragmentByTag("replace_modify") != null) {
                                            popFragment();
                                        } else {
                                            openFragment(
                                                    new ReplaceModifyFragment(),
                                                    "replace_modify");
                                        }
                                    }
                                }

                                @Override
                                public void handleError(ErrorCode errorCode) {
                                    dismissDialog();
                                    defaultHandleError(errorCode, request.getErrorRes());
                                }

                            });
        }

    }
}
