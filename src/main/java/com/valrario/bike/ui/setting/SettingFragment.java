package com.valrario.bike.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.service.mine.info.UserService;
import com.valrario.bike.transport.http.model.request.mine.info.UserInfoRequest;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.info.UserResponse;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.transport.http.model.request.launcher.login.LogoutRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.setting.fragment.AboutFragment;
import com.valrario.bike.ui.setting.fragment.OpinionFragment;
import com.valrario.bike.ui.setting.fragment.ProfileEditorFragment;
import com.valrario.bike.ui.setting.fragment.ReplaceModifyFragment;
import com.valrario.bike.ui.setting.fragment.SocialBindFragment;
import com.valrario.bike.ui.setting.fragment.SynopsisFragment;

/**
 * 设置: one row per settings page, the manual version check, and log out.
 */
public class SettingFragment extends BaseHttpFragment implements View.OnClickListener {

    private static final int[] ROWS = {R.id.setting_profile, R.id.setting_account, R.id.setting_social,
            R.id.setting_opinion, R.id.setting_problem, R.id.setting_version, R.id.setting_about,
            R.id.setting_synopsis, R.id.setting_logout};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.setting_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        for (int id : ROWS) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * The settings pages read the rider's profile (phone, bound accounts, body data) from the
     * UserProfileDao entry under the user id: fetched fresh each time the hub opens.
     */
    @Override
    protected void initData() {
        ServiceManager.getInstance().getService(UserService.class).fetchUserInfo(new UserInfoRequest(),
                new UICallbackListener<Data<UserResponse>>(this) {
                    @Override
                    public void handleSuccess(Data<UserResponse> data) {
                        if (data.getData() != null && data.getData().getInfo() != null) {
                            new UserProfileDao(mWeakActivity.get()).saveInfo(AppState.getInstance().getUserId(),
                                    data.getData().getInfo());
                        }
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                        defaultHandleError(code);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_profile:
                openFragment(new ProfileEditorFragment(), null);
                break;
            case R.id.setting_account:
                openFragment(new ReplaceModifyFragment(), null);
                break;
            case R.id.setting_social:
                openFragment(new SocialBindFragment(), null);
                break;
            case R.id.setting_opinion:
                openFragment(new OpinionFragment(), null);
                break;
            case R.id.setting_problem:
                startActivityFromFragment(new Intent(mWeakActivity.get(), ProblemActivity.class));
                break;
            case R.id.setting_version:
                mWeakActivity.get().checkVersion(true);
                break;
            case R.id.setting_about:
                openFragment(new AboutFragment(), null);
                break;
            case R.id.setting_synopsis:
                openFragment(new SynopsisFragment(), null);
                break;
            case R.id.setting_logout:
                logout();
                break;
        }
    }

    /**
     * Tells the server (the demo account has its own logout), then clears the session here whatever
     * the answer, so a failed request still logs the user out.
     */
    private void logout() {
        showDialog();
        LoginService loginService = ServiceManager.getInstance().getService(LoginService.class);
        UICallbackListener<SimpleData> callback = new UICallbackListener<SimpleData>(this) {
            @Override
            public void handleSuccess(SimpleData data) {
                finishLogout();
            }

            @Override
            public void handleError(ErrorCode code) {
                finishLogout();
            }
        };
        if (!TextUtils.isEmpty(mSharePre.getExperienceToken())) {
            loginService.experienceLogout(callback);
        } else {
            loginService.logout(new LogoutRequest(), callback);
        }
    }

    private void finishLogout() {
        dismissDialog();
        AppUtils.logout(mApp, mWeakActivity.get());
    }
}
