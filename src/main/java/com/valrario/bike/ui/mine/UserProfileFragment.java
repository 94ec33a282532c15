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
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.info.UserService;
import com.valrario.bike.transport.http.model.request.mine.info.UserInfoRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.MessageListRequest;
import com.valrario.bike.transport.http.model.response.mine.info.UserResponse;
import com.valrario.bike.ui.base.fragment.BaseMainFragment;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageActivity;
import com.valrario.bike.ui.mine.message.MessageCenterActivity;
import com.valrario.bike.ui.mine.storage.CollectActivity;
import com.valrario.bike.ui.ridetimeline.RideTimelineFragment;

/**
 * 我的: the mine tab. Its rows call onClick through the layout, which MainActivity forwards here.
 */
public class UserProfileFragment extends BaseMainFragment {

    private ImageView mHeadImg;
    private TextView mNickname;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.user_profile_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mHeadImg = (ImageView) mRootView.findViewById(R.id.mine_head);
        mNickname = (TextView) mRootView.findViewById(R.id.mine_nickname);
    }

    @Override
    protected void initData() {
        showUser();
        // The profile call caches the user, so the header is shown again from the cache.
        ServiceManager.getInstance().getService(UserService.class).fetchUserInfo(new UserInfoRequest(),
                new UICallbackListener<Data<UserResponse>>(this) {
                    @Override
                    public void handleSuccess(Data<UserResponse> data) {
                        showUser();
                    }

                    @Override
                    public void handleError(ErrorCode code) {
                    }
                });
    }

    /** From the cached profile, else from the session user. */
    private void showUser() {
        String nickname = AppState.getUser().getNickname();
        String photo = AppState.getUser().getPhoto();
        try {
            ProfileDetail detail = getCache();
            if (detail != null) {
                nickname = detail.nickname;
                photo = detail.photo;
            }
        } catch (ComponentException e) {
            e.printStackTrace();
        }
        mNickname.setText(nickname);
        setImage(photo, mHeadImg, mHeadOption);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_header:
                toUserInfoFragment();
                break;
            case R.id.mine_message:
                startActivityFromFragment(new Intent(mWeakActivity.get(), MessageCenterActivity.class));
                break;
            case R.id.mine_msg_comment:
                openMessageList(MessageListRequest.MSG_TYPE_COMMENT);
                break;
            case R.id.mine_msg_follow:
                openMessageList(MessageListRequest.MSG_TYPE_FOLLOW);
                break;
            case R.id.mine_msg_praise:
                openMessageList(MessageListRequest.MSG_TYPE_PRAISE);
                break;
            case R.id.mine_timeline:
                moveAction(new RideTimelineFragment());
                break;
            case R.id.mine_device:
                toDeviceManageFrag();
                break;
            case R.id.mine_collect:
                openCollect(CollectActivity.TYPE_COLLECT);
                break;
            case R.id.mine_wish:
                openCollect(CollectActivity.TYPE_WISHLIST);
                break;
            case R.id.mine_customer:
                // Its own screen: the chat's back closes the activity it is shown in.
                startActivityFromFragment(new Intent(mWeakActivity.get(), ComposeMessageActivity.class));
                break;
            case R.id.mine_setting:
                toSettingFragment();
                break;
        }
    }

    private void openMessageList(int category) {
        Intent intent = new Intent(mWeakActivity.get(), MessageListActivity.class);
        intent.putExtra("msg_type", category);
        startActivityFromFragment(intent);
    }

    private void openCollect(String type) {
        Intent intent = new Intent(mWeakActivity.get(), CollectActivity.class);
        intent.putExtra(CollectActivity.TYPE, type);
        startActivityFromFragment(intent);
    }
}
