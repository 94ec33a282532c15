/*
 * Builds an entry screen with WeChat, QQ and Weibo sign-in buttons, two buttons that open
 * LoginActivity, a QR code image and a button that sends an SMS validation request. initView looks
 * up the views and sets the click handlers, and initData fetches the services from ServiceManager
 * and creates one LoginJumpCallback shared by the QQ and Weibo paths. onClick uses the service
 * fields that initData fills, so it depends on initData having run first. A login response reaches
 * LoginJumpCallback, which passes the response's process value to jumpToWhere to decide whether to
 * enter the main flow.
 */
package com.valrario.bike.ui.launcher.login.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.valrario.bike.R;
import com.valrario.bike.component.view.ChronometerButton;
import com.valrario.bike.component.zxing.encoding.QrCodeEncoder;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboService;
import com.valrario.bike.transport.http.model.request.launcher.login.SmsValidateRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.ui.base.fragment.BaseFragment;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;

public class EnterFragment extends BaseFragment implements View.OnClickListener {
    private Button                btnWx;
    private Button                btnQQ;
    private Button                btnWb;
    private Button                btnEmail;
    private Button                btnReg;
    /**
     * Service fields and mUICallback are null until initData assigns them.
     */
    private LoginService          mLoginService;
    private LoginJumpCallback     mUICallback;
    private WeChatService         mWeChatService;
    private WeiboService          mWeiboService;
    private QQService             mQQService;

    /**
     * Countdown button that sends the SMS request; its error handler stops the countdown and
     * resets the label.
     */
    private ChronometerButton     mButton;
    private EditText              mEtSms;
    private ImageView mIvZxing;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment manager adds the view
        // to the container itself.
        mRootView = inflater.inflate(R.layout.enter_layout_fragment, container, false);
        return mRootView;
    }

    @Override protected void initView() {
        btnWx = (Button) mRootView.findViewById(R.id.btnWx);
        btnQQ = (Button) mRootView.findViewById(R.id.btnQQ);
        btnWb = (Button) mRootView.findViewById(R.id.btnWb);
        btnEmail = (Button) mRootView.findViewById(R.id.btnEmail);
        btnReg = (Button) mRootView.findViewById(R.id.btnReg);
        btnWx.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWb.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnReg.setOnClickListener(this);


        mIvZxing = (ImageView) mRootView.findViewById(R.id.zxing);
        // Encodes a fixed literal string into a QR bitmap as wide as the image view's current
        // width. A WriterException is only printed, and the view is left without an image.
        try {
            Bitmap bitmap = QrCodeEncoder.encode("asdasda", mIvZxing.getWidth());
            mIvZxing.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }




        mButton = (ChronometerButton)mRootView.findViewById(R.id.send);
        mButton.setText("Click");
        mEtSms = (EditText) mRootView.findViewById(R.id.sms);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The 60 countdown starts before the request is sent. handleError stops the
                // countdown and restores the "Click" label, and success leaves it running.
                mButton.setTime(60);
                mButton.start();

                HttpCommonService httpCommonService = ServiceManager.getInstance().getService
                        (HttpCommonService.class);

                SmsValidateRequest request = new SmsValidateRequest();
                // The request carries a fixed phone number, not text read from mEtSms.
                request.setPhone("13800000001");


                // The TypeToken tells the service to parse the response as SimpleData. The
                // listener is bound to the fragment held in mWeakFragment.
                httpCommonService.excute(request, new TypeToken<SimpleData>(){}, new UICallbackListener<SimpleData>(mWeakFragment.get()){
                    @Override public void handleSuccess(SimpleData data) {
                        showSmsResult(data);
                    }

                    private void showSmsResult(SimpleData data) {
                        Log.d("Test", "SmsValidateRequest handleSuccess" + data);
                    }

                    @Override public void handleError(ErrorCode code) {
                        Log.d("Test", "SmsValidateRequet ErrorCode:" + code);
                        mButton.stop();
                        mButton.setText("Click");

                    }
                });
            }
        });

    }

    @Override protected void initData() {
        // One callback instance serves both QQ authorisation and Weibo login, so both paths end in
        // jumpToWhere.
        mUICallback = new LoginJumpCallback(this);
        mLoginService = ServiceManager.getInstance().getService(LoginService
                .class);
        mWeChatService = ServiceManager.getInstance().getService
                (WeChatService.class);
        mWeiboService = ServiceManager.getInstance().getService(WeiboService.class);
        mQQService = ServiceManager.getInstance().getService(QQService.class);
    }

    @Override public void onClick(View v) {
        // The intent is used only by the two branches that open LoginActivity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btnWx:
                // WeChat auth takes no callback here, so its result does not come back through
                // mUICallback.
                mWeChatService.sendAuthRep();
                break;
            case R.id.btnQQ:
                mQQService.authorise(mWeakActivity.get(), mUICallback);
                break;
            case R.id.btnWb:
                mWeiboService.login(getActivity(), mUICallback);
                break;
            // The email and register buttons both start LoginActivity with the same intent and no
            // extras.
            case R.id.btnEmail:
                intent.setClass(mWeakActivity.get(), LoginActivity.class);
                mWeakActivity.get().startActivity(intent);
                break;
            case R.id.btnReg:
                intent.setClass(mWeakActivity.get(), LoginActivity.class);
                mWeakActivity.get().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Adapts login responses to navigation: handleSuccess forwards to handleLoginResult, which
     * reads the process value and hands it to jumpToWhere.
     */
    public class LoginJumpCallback extends UICallbackListener<Data<LoginResp>> {

        public LoginJumpCallback(Fragment fragment) {
            super(fragment);
        }

        @Override public void handleSuccess(Data<LoginResp> respData) {
            handleLoginResult(respData);
        }

        @Override public void handleError(ErrorCode code) {

        }

        public void handleLoginResult(Data<LoginResp> respData) {
            // Reads the process value from the response's data. A response with a null payload
            // would fail at this line.
            int process = respData.getData().getProcess();
            jumpToWhere(process);
        }
    }

    private void jumpToWhere(final int process) {
        // Any process other than 0 marks the user as set up and enters the main flow
        if (process != 0) {
            // Stores 1 whatever the received value is, so a process of 2 or 5 is both recorded as
            // 1. enterMainFlow is then called with the activity from mWeakActivity.
            mLoginService.setUserProcess(1);
            mApp.enterMainFlow(mWeakActivity.get(), true);
        }
    }
}
