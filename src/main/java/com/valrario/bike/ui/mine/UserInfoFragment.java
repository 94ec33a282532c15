package com.valrario.bike.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.info.UserService;
import com.valrario.bike.transport.http.model.request.mine.info.UserInfoRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserPhotoReques;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.info.UserProfile;
import com.valrario.bike.transport.http.model.response.mine.info.UserResponse;
import com.valrario.bike.ui.base.fragment.BaseSwipeFragment;

/**
 * 用户信息: a user's avatar and nickname with links to the users they follow and their fans.
 * Without a "userId" argument (or with the user's own id) it shows the signed-in user.
 */
public class UserInfoFragment extends BaseSwipeFragment implements View.OnClickListener {

    public static final String USER_ID = "userId";

    private ImageView mHeadImg;
    private TextView mNickname;
    private UserService mUserService;
    /** the user shown, as a string id */
    private String mUid;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.user_info_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mHeadImg = (ImageView) mRootView.findViewById(R.id.user_info_head);
        mNickname = (TextView) mRootView.findViewById(R.id.user_info_nickname);
        mRootView.findViewById(R.id.user_info_follow).setOnClickListener(this);
        mRootView.findViewById(R.id.user_info_fans).setOnClickListener(this);
        // Pops back to the screen below, or closes a host that holds only this page.
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeakActivity.get().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    popFragment();
                } else {
                    mWeakActivity.get().finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        mUserService = ServiceManager.getInstance().getService(UserService.class);
        int userId = getArguments() == null ? -1 : getArguments().getInt(USER_ID, -1);
        String self = AppState.getInstance().getUserId();
        mUid = userId > 0 ? String.valueOf(userId) : self;
        if (mUid.equals(self)) {
            showSelf();
        } else {
            showOther();
        }
    }

    /** From the cached profile, refreshed by the profile call. */
    private void showSelf() {
        showCachedSelf();
        mUserService.fetchUserInfo(new UserInfoRequest(), new UICallbackListener<Data<UserResponse>>(this) {
            @Override
            public void handleSuccess(Data<UserResponse> data) {
                showCachedSelf();
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
            }
        });
    }

    private void showCachedSelf() {
        String nickname = AppState.getUser().getNickname();
        String photo = AppState.getUser().getPhoto();
        try {
            ProfileDetail detail = ProfileDetailDao.getInstance(mWeakActivity.get()).getUserData();
            if (detail != null) {
                nickname = detail.nickname;
                photo = detail.photo;
            }
        } catch (ComponentException e) {
            e.printStackTrace();
        }
        show(nickname, photo);
    }

    /** From the profile cache, else fetched. */
    private void showOther() {
        UserProfile profile = mUserService.getUserProfileInCache(mUid);
        if (profile != null) {
            show(profile.getNickname(), profile.getPhoto());
            return;
        }
        UserPhotoReques request = new UserPhotoReques();
        request.addUserId(mUid);
        mUserService.fetchUserPhoto(request, new UICallbackListener<Data<ArrayData<UserProfile>>>(this) {
            @Override
            public void handleSuccess(Data<ArrayData<UserProfile>> data) {
                UserProfile fetched = mUserService.getUserProfileInCache(mUid);
                if (fetched != null) {
                    show(fetched.getNickname(), fetched.getPhoto());
                }
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
            }
        });
    }

    private void show(String nickname, String photo) {
        mNickname.setText(nickname);
        setImage(photo, mHeadImg, mHeadOption);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mWeakActivity.get(), FollowFansActivity.class);
        intent.putExtra(FollowFansActivity.FRIEND_TYPE,
                v.getId() == R.id.user_info_follow ? FollowFansActivity.FRIEND_FOLLOW : FollowFansActivity.FRIEND_FANS);
        intent.putExtra(FollowFansActivity.USER_ID, Integer.parseInt(mUid));
        startActivityFromFragment(intent);
    }
}
