/*
 * Shows a paged list of one user's followed accounts or of their fans, chosen by the "friend_type"
 * argument, using the paging support of BasePageFragment and a PraiseAdapter for the rows.
 * initData reads the arguments, sets the title from the count passed in, and starts the first
 * fetch. onRefresh and onLoadMore rerun the same fetch with mStart set to 0 or to the number of
 * rows already held. Each fetch sends the user id and mStart, merges a successful result into the
 * shared mData and passes hasNext to dealWithPage, or stops the list's loading state on failure.
 */
package com.valrario.bike.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.FriendFansListReq;
import com.valrario.bike.transport.http.model.request.mine.FriendFollowListReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.ridetimeline.Praise;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.ridetimeline.PraiseAdapter;

import java.util.List;

/**
 * 关注或粉丝列表
 */
public class FollowFansFragment extends BasePageFragment<Praise> {
    /**
     * Count shown in the title only; it is never updated from fetched results.
     */
    private int mFriendNum;
    private String mFriendType;
    private int mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.follow_fans_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        initPageView(new PraiseAdapter(mWeakActivity.get()));
    }

    @Override
    protected void initData() {

        // Needs arguments carrying "friend_type", since equals is called on it here and in the
        // paging callbacks.
        mFriendType = getArguments().getString("friend_type");
        mFriendNum = getArguments().getInt("friend_num");
        mUserId = getArguments().getInt("user_id");

        // Any type other than "friend_follow", including a misspelt one, falls through to the fans
        // list.
        if(mFriendType.equals("friend_follow")){
            //关注人的列表
            mTopTitleView.setTitle(getResources().getString(R.string.follow_num,mFriendNum));
            fetchFollow();
        }
        else{

            mTopTitleView.setTitle(getResources().getString(R.string.fans_num, mFriendNum));
            //粉丝的列表
            fetchFans();
        }

    }

    /**
     * 粉丝的列表
     */
    private void fetchFans() {

        // mStart is read when the request is built, so callers must set it before calling.
        FriendFansListReq req = new FriendFansListReq();
        req.setUserId(mUserId);
        req.setStart(mStart);

        // The TypeToken carries the generic response type, which erasure would otherwise lose, so
        // the service can parse the JSON into Data<ArrayData<Praise>>.
        mCommonService.excute(req, new TypeToken<Data<ArrayData<Praise>>>() {
        }, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object obj) {
                handleData((Data<ArrayData<Praise>>)obj);
            }

            // On a first page (mStart 0) the old rows are replaced, also by an empty result;
            // later pages append.
            public void handleData(Data<ArrayData<Praise>> data) {

                // Relies on the response always carrying a data object; only the list inside it
                // may be null.
                List<Praise> result = data.getData().getList();

                int hasNext = data.getData().getHasNext();
                if (mStart == 0) {
                    mData.clear();
                }
                if (result != null && result.size() > 0) {
                    mData.addAll(result);
                }

                dealWithPage(hasNext);
            }

            @Override
            public void handleError(ErrorCode errCode) {
                // Ends the pull or load-more indicator so the list can be pulled again after an
                // error.
                mXlistview.stopLoad();
                defaultHandleError(errCode, req.getErrorRes());
            }
        });
    }

    /**
     * 关注人的列表
     */
    private void fetchFollow() {
        // Same request and merge flow as fetchFans, with only the request class differing.
        FriendFollowListReq req = new FriendFollowListReq();
        req.setUserId(mUserId);
        req.setStart(mStart);

        mCommonService.excute(req, new TypeToken<Data<ArrayData<Praise>>>() {
        }, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object obj) {
                handleData((Data<ArrayData<Praise>>)obj);
            }

            public void handleData(Data<ArrayData<Praise>> data) {

                List<Praise> result = data.getData().getList();

                int hasNext = data.getData().getHasNext();
                if (mStart == 0) {
                    mData.clear();
                }
                if (result != null && result.size() > 0) {
                    mData.addAll(result);
                }

                dealWithPage(hasNext);
            }

            @Override
            public void handleError(ErrorCode errCode) {
                mXlistview.stopLoad();
                defaultHandleError(errCode, req.getErrorRes());
            }
        });

    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Restarting at 0 makes the success handler clear mData before adding the new page.
        mStart = 0;
        if(mFriendType.equals("friend_follow")){
            //关注人的列表
            fetchFollow();
        }
        else{
            //粉丝的列表
            fetchFans();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The offset is the row count held, e.g. 20 rows already shown sends start 20 for the next
        // page.
        mStart = mData.size();
        if(mFriendType.equals("friend_follow")){
            //关注人的列表
            fetchFollow();
        }
        else{
            //粉丝的列表
            fetchFans();
        }
    }
}
