package com.valrario.bike.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.chat.ChatService;
import com.valrario.bike.service.mine.info.UserService;
import com.valrario.bike.transport.http.model.request.mine.chat.AddToBlackRequest;
import com.valrario.bike.transport.http.model.request.mine.chat.BlackListRequest;
import com.valrario.bike.transport.http.model.request.mine.chat.RemoveBlackRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendDeleteRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserInfoRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.FriendFollowAddReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.chat.BlackUser;
import com.valrario.bike.transport.http.model.response.mine.info.Total;
import com.valrario.bike.transport.http.model.response.mine.info.User;
import com.valrario.bike.transport.http.model.response.mine.info.UserResponse;
import com.valrario.bike.ui.base.fragment.BaseSwipeFragment;
import com.valrario.bike.ui.data.BikeDataActivity;

/**
 * 用户信息: a rider's avatar and nickname, the riders they follow and their fans, and their bike
 * data; another rider's page also follows or unfollows and blocks or unblocks them. Without a
 * "userId" argument (or with the user's own id) it shows the signed-in user.
 */
public class UserInfoFragment extends BaseSwipeFragment implements View.OnClickListener {

    public static final String USER_ID = "userId";

    private ImageView mHeadImg;
    private TextView mNickname;
    private TextView mFollowText;
    private TextView mFansText;
    private TextView mFocusText;
    private TextView mBlackText;
    private ChatService mChatService;
    /** the user shown, as a string id */
    private String mUid;
    private boolean mSelf;
    private User mUser;
    private Total mTotal;
    private boolean mBlocked;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.user_info_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mHeadImg = (ImageView) mRootView.findViewById(R.id.user_info_head);
        mNickname = (TextView) mRootView.findViewById(R.id.user_info_nickname);
        mFollowText = (TextView) mRootView.findViewById(R.id.user_info_follow);
        mFansText = (TextView) mRootView.findViewById(R.id.user_info_fans);
        mFocusText = (TextView) mRootView.findViewById(R.id.user_info_focus);
        mBlackText = (TextView) mRootView.findViewById(R.id.user_info_black);
        mFollowText.setOnClickListener(this);
        mFansText.setOnClickListener(this);
        mFocusText.setOnClickListener(this);
        mBlackText.setOnClickListener(this);
        mRootView.findViewById(R.id.user_info_bike_data).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mChatService = ServiceManager.getInstance().getService(ChatService.class);
        int userId = getArguments() == null ? -1 : getArguments().getInt(USER_ID, -1);
        String self = AppState.getInstance().getUserId();
        mUid = userId > 0 ? String.valueOf(userId) : self;
        mSelf = mUid.equals(self);
        if (mSelf) {
            mFocusText.setVisibility(View.GONE);
            mBlackText.setVisibility(View.GONE);
        } else {
            fetchBlackList();
        }
        fetchProfile();
    }

    /** The own profile goes through UserService, which also keeps it as the session's user. */
    private void fetchProfile() {
        UICallbackListener<Data<UserResponse>> callback = new UICallbackListener<Data<UserResponse>>(this) {
            @Override
            public void handleSuccess(Data<UserResponse> data) {
                if (data.getData() != null) {
                    show(data.getData());
                }
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
            }
        };
        UserInfoRequest request = new UserInfoRequest();
        if (mSelf) {
            ServiceManager.getInstance().getService(UserService.class).fetchUserInfo(request, callback);
        } else {
            request.setUserId(mUid);
            mCommonService.excute(request, new TypeToken<Data<UserResponse>>() {
            }, callback);
        }
    }

    private void show(UserResponse response) {
        mUser = response.getInfo();
        mTotal = response.getTotal();
        mNickname.setText(mUser.getNickname());
        setImage(mUser.getPhoto(), mHeadImg, mHeadOption);
        mFollowText.setText(getResources().getString(R.string.follow_num, mTotal.getFollowCount()));
        mFansText.setText(getResources().getString(R.string.fans_num, mTotal.getFollowerCount()));
        mFocusText.setText(mTotal.getRelation() == 1 ? R.string.focused : R.string.focus);
    }

    private void fetchBlackList() {
        mChatService.fetchBlackList(new BlackListRequest(), new UICallbackListener<Data<ArrayData<BlackUser>>>(this) {
            @Override
            public void handleSuccess(Data<ArrayData<BlackUser>> data) {
                mBlocked = false;
                if (data.getData() != null && data.getData().getList() != null) {
                    for (BlackUser user : data.getData().getList()) {
                        mBlocked |= mUid.equals(user.getUserId());
                    }
                }
                showBlocked();
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
            }
        });
    }

    private void showBlocked() {
        mBlackText.setText(mBlocked ? R.string.unblock : R.string.block);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_follow:
            case R.id.user_info_fans:
                if (mTotal != null) {
                    boolean follow = v.getId() == R.id.user_info_follow;
                    Intent intent = new Intent(mWeakActivity.get(), FollowFansActivity.class);
                    intent.putExtra(FollowFansActivity.FRIEND_TYPE,
                            follow ? FollowFansActivity.FRIEND_FOLLOW : FollowFansActivity.FRIEND_FANS);
                    intent.putExtra(FollowFansActivity.FRIEND_NUM, follow ? mTotal.getFollowCount() : mTotal.getFollowerCount());
                    intent.putExtra(FollowFansActivity.USER_ID, Integer.parseInt(mUid));
                    startActivityFromFragment(intent);
                }
                break;
            case R.id.user_info_bike_data:
                Intent intent = new Intent(mWeakActivity.get(), BikeDataActivity.class);
                intent.putExtra("userId", Integer.parseInt(mUid));
                startActivityFromFragment(intent);
                break;
            case R.id.user_info_focus:
                if (mTotal != null) {
                    toggleFollow();
                }
                break;
            case R.id.user_info_black:
                toggleBlack();
                break;
        }
    }

    /** Follows or unfollows, then shows the profile again with its new counts. */
    private void toggleFollow() {
        UICallbackListener<SimpleData> callback = new UICallbackListener<SimpleData>(this) {
            @Override
            public void handleSuccess(SimpleData data) {
                fetchProfile();
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
            }
        };
        if (mTotal.getRelation() == 1) {
            FriendDeleteRequest request = new FriendDeleteRequest();
            request.setUserId(Integer.parseInt(mUid));
            mCommonService.excute(request, new TypeToken<SimpleData>() {
            }, callback);
        } else {
            FriendFollowAddReq request = new FriendFollowAddReq();
            request.setFriendId(Integer.parseInt(mUid));
            mCommonService.excute(request, new TypeToken<SimpleData>() {
            }, callback);
        }
    }

    private void toggleBlack() {
        UICallbackListener<SimpleData> callback = new UICallbackListener<SimpleData>(this) {
            @Override
            public void handleSuccess(SimpleData data) {
                mBlocked = !mBlocked;
                showBlocked();
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
            }
        };
        if (mBlocked) {
            RemoveBlackRequest request = new RemoveBlackRequest();
            request.setUserId(mUid);
            mChatService.removeFromBlack(request, callback);
        } else {
            AddToBlackRequest request = new AddToBlackRequest();
            request.setUserId(mUid);
            if (mUser != null) {
                request.setNickName(mUser.getNickname());
                request.setPhoto(mUser.getPhoto());
            }
            mChatService.addToBlack(request, callback);
        }
    }
}
