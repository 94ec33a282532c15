/*
 * Builds the invite-friend page: a list of recommended riders, a header with share entries, and a
 * nickname search box. initData resolves the QQ and WeChat services and loads the recommended list
 * once, appending it to mData. Pull refresh and load more are turned off. The keyboard's search
 * action runs a nickname search, which shows a dialog for empty input or no hits and otherwise
 * replaces the list with the results. The WeChat and QQ entries in the header start a share
 * through their services.
 */
package com.valrario.bike.ui.ridetimeline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.http.model.request.ridetimeline.UserRecommendlistReq;
import com.valrario.bike.transport.http.model.request.ridetimeline.UserSearchNicknameReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.ridetimeline.RiderReconmmend;
import com.valrario.bike.ui.base.fragment.BasePageFragment;

import java.util.List;

public class InviteFriendFragment extends BasePageFragment<RiderReconmmend> implements View.OnClickListener {

    private View mWeiboLayout;
    private View mWechatLayout;
    private View mQQLayout;

    private EditText mEditText;

    private WeChatService mWeChatService;
    private QQService mQQService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.invite_friend_layout_fragment, null);
        // The header is inflated here so that initView can look up the share entries inside it.
        mHeader = inflater.inflate(R.layout.invite_friend_head_layout, null);

        return mRootView;
    }


    @Override
    protected void initView() {
        // The adapter needs an Activity context, because its follow callback casts the context to
        // Activity.
        InviteFriendAdapter adapter = new InviteFriendAdapter(mWeakActivity.get());
        initPageView(adapter);
        // Both pull gestures are turned off, so the page shows one list without paging. This is
        // why onRefresh and onLoadMore are empty.
        mXlistview.setPullRefreshEnable(false);
        mXlistview.setPullLoadEnable(false);

        mEditText = (EditText) mRootView.findViewById(R.id.search_edittext);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search. Returning false lets the editor's
                // default handling of the action go on as well.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        fetchByNickname();
                        break;
                }
                return false;
            }
        });

        mWeiboLayout = mHeader.findViewById(R.id.weibo_layout);
        mWechatLayout = mHeader.findViewById(R.id.wechat_layout);
        mQQLayout = mHeader.findViewById(R.id.qq_layout);

        mWeiboLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mQQLayout.setOnClickListener(this);
    }

    private void fetchByNickname() {
        // The text is taken as typed, without trimming. Input made only of spaces passes the
        // isEmpty check and is sent as a search.
        String nickname = mEditText.getEditableText().toString();

        if (TextUtils.isEmpty(nickname)) {
            DialogBuilder2 dialogBuilder2 = new DialogBuilder2(mWeakActivity.get());
            dialogBuilder2.setMessage(R.string.search_null);
            dialogBuilder2.create().show();
        } else {
            // Declared final so the error callback can read its error resource.
            final UserSearchNicknameReq req = new UserSearchNicknameReq();
            req.setNickname(nickname);
            mCommonService.excute(req, new TypeToken<Data<ArrayData<RiderReconmmend>>>() {
            }, new UICallbackListener(mWeakActivity.get()) {
                @Override
                public void handleSuccess(Object resp) {
                    onDataLoaded((Data<ArrayData<RiderReconmmend>>) resp);
                }

                public void onDataLoaded(Data<ArrayData<RiderReconmmend>> data) {
                    List<RiderReconmmend> lst = data.getData().getList();
                    // No hits leave the current list, the typed text and the keyboard untouched,
                    // and only show a dialog.
                    if (lst == null || lst.size() <= 0) {
                        DialogBuilder2 dialogBuilder2 = new DialogBuilder2(mWeakActivity.get());
                        dialogBuilder2.setMessage(R.string.search_result_null);
                        dialogBuilder2.create().show();
                    } else {
                        // Hits replace the whole list, recommendations included. The keyboard is
                        // hidden and the search box cleared.
                        AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
                        mEditText.getEditableText().clear();
                        mData.clear();
                        mData.addAll(lst);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    defaultHandleError(errorCode, req.getErrorRes());
                }
            });

        }
    }

    @Override
    protected void initData() {
        mQQService = ServiceManager.getInstance().getService(QQService.class);
        mWeChatService = ServiceManager.getInstance().getService(WeChatService.class);
        // The recommended list is fetched once, when the page is set up.
        fetchUser();
    }

    /**
     * 获取用户列表
     */
    private void fetchUser() {
        // The results are appended to mData without clearing it first. A null or empty list
        // changes nothing.
        final UserRecommendlistReq req = new UserRecommendlistReq();
        mCommonService.excute(req, new TypeToken<Data<ArrayData<RiderReconmmend>>>() {
        }, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object resp) {
                onDataLoaded((Data<ArrayData<RiderReconmmend>>) resp);
            }

            public void onDataLoaded(Data<ArrayData<RiderReconmmend>> data) {
                List<RiderReconmmend> lst = data.getData().getList();
                if (lst != null && lst.size() > 0) {
                    mData.addAll(lst);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                defaultHandleError(errorCode, req.getErrorRes());
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The WeChat entry shares a fixed web page, with its title and summary taken from
            // string resources. The QQ entry shares the app-wide share info held by AppState.
            case R.id.wechat_layout:
                mWeChatService.shareWebpage("http://www.rideshare.example/app", getResources().getString(R.string.copy_title), getResources().getString(R.string.copy_summary), null, true);
                break;
            case R.id.qq_layout:
                mQQService.doShareAppByqq(mWeakActivity.get(), AppState.getInstance().getShareInfo());
                break;
        }
    }
}
