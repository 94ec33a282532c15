/*
 * Runs a minimal login screen with a password field, a login button and a button that opens
 * TodayRankActivity. login() sends a LoginRequest with the typed password and a fixed phone
 * number. On success it opens MainActivity and finishes the host activity. The views and click
 * handlers are all set in initView, and initData does nothing.
 */
package com.valrario.bike.ui.launcher.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrario.bike.R;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.main.MainActivity;
import com.valrario.bike.ui.mine.friends.TodayRankActivity;

public class TestLoginFragment extends BaseHttpFragment implements View.OnClickListener {
    private EditText mEtEmail;
    private EditText mEtPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.test_login_layout_fragment, container, false);

        return mRootView;
    }

    @Override protected void initView() {
        mEtEmail = (EditText) mRootView.findViewById(R.id.email);
        mEtPwd = (EditText) mRootView.findViewById(R.id.password);
        mRootView.findViewById(R.id.login).setOnClickListener(this);
        mRootView.findViewById(R.id.friend).setOnClickListener(this);

    }

    @Override protected void initData() {
    }

    private void login () {
        String pwd = mEtPwd.getText().toString();
        LoginService loginService = ServiceManager.getInstance().getService(LoginService.class);
        // Built with the no-argument constructor and setters. The password comes from mEtPwd, the
        // phone number is a fixed literal, and no country code is set.
        final LoginRequest request = new LoginRequest();
        request.setPassword(pwd);
        request.setPhone("13800000002");
        // The listener is bound to this fragment. handleSuccess forwards to onTestLoginData, and
        // handleError has an empty body.
        loginService.login(request, new UICallbackListener<Data<LoginResp>>(this) {
            @Override public void handleSuccess(Data<LoginResp> data) {
                onTestLoginData(data);
            }
            public void onTestLoginData(Data<LoginResp> data) {
                // Starts MainActivity, then finishes the host so that back does not return to this
                // screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override public void handleError(ErrorCode code) {

            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.friend:
                // The friend button also finishes the host after starting TodayRankActivity, so
                // both buttons leave this screen for good.
                Intent intent = new Intent(getActivity(), TodayRankActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }

    }

}
