/*
 * Shows a paged list of activities for a user id taken from the fragment arguments, fetching each
 * page through ActivityService. initData loads the first page, onRefresh and refreshPage restart
 * at offset 0, and onLoadMore continues from the current item count, all through fetchActivity.
 * Each result is merged into mData, divider flags are recomputed and the paging base class learns
 * whether more pages exist. Tapping a row opens ActivityDetailActivity with that activity's id,
 * cover picture and type.
 */
package com.valrario.bike.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrario.bike.R;
import com.valrario.bike.component.Indicator.TabInfo;
import com.valrario.bike.service.activity.ActivityService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.ActivityListRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.home.Activity;
import com.valrario.bike.ui.base.fragment.BasePageFragment;

import java.util.List;

public class ActivityListFragment extends BasePageFragment<Activity> implements AdapterView.OnItemClickListener, TabInfo.PageRefreshListener {

    private ActivityService mService;
    private int mUserId;
    /**
     * Divider flag for the next item packageData visits; it starts false, is reset to false on a
     * refresh and turns true after the first item.
     */
    private boolean mShowDivide;
    /**
     * Set by hideBack and read only in initView to hide the title bar.
     */
    private boolean mHideBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uMengEvent("tab_activity");
        mRootView = inflater.inflate(R.layout.activity_list_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        initPageView(new ActivityListAdapter(mWeakActivity.get()));
        mXlistview.setOnItemClickListener(this);
        if (mHideBack) {
            mTopTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        mService = new ActivityService(mWeakActivity.get());
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without the key, getInt yields 0.
            mUserId = bundle.getInt("userId");
        }
        fetchActivity();
    }

    private void fetchActivity() {
        ActivityListRequest request = new ActivityListRequest();
        request.setStart(mStart);
        request.setUserId(mUserId);
        mService.getActivityList(request, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object object) {
                Data<ArrayData<Activity>> data = (Data<ArrayData<Activity>>) object;
                onDataReceived(data);
            }

            public void onDataReceived(Data<ArrayData<Activity>> data) {
                List<Activity> items = data.getData().getList();
                int hasNext = data.getData().getHasNext();
                boolean isRefresh = false;
                // An empty or null page leaves mData as it is. A page at offset 0 while items are
                // already shown counts as a refresh and replaces them, e.g. 20 shown items become
                // the 10 just returned; otherwise the page is appended.
                if (null != items && items.size() > 0) {
                    if (mStart == 0 && mData.size() > 0) {
                        mShowDivide = false;
                        isRefresh = true;
                        mData.clear();
                        mData.addAll(0, items);
                    } else {
                        mData.addAll(items);
                    }
                }

                packageData();
                dealWithPage(hasNext, isRefresh);
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code, 0);
                mXlistview.stopLoad();
            }

        });
    }

    /**
     * Gives the first item the current mShowDivide value and every later item true, leaving the
     * flag true afterwards.
     */
    private void packageData() {
        for (Activity data : mData) {
            data.setShowDivide(mShowDivide);
            mShowDivide = true;
        }
    }

    @Override
    public void onRefresh() {
        mStart = 0;
        fetchActivity();
    }

    @Override
    public void onLoadMore() {
        // The next page starts after the items already held, e.g. 20 loaded items request start
        // 20.
        mStart = mData.size();
        fetchActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(mWeakActivity.get(), ActivityDetailActivity.class);
        // Header rows shift positions, so the item index is the position minus the header count,
        // e.g. position 1 with one header is item 0.
        intent.putExtra(ActivityDetailActivity.ACTIVITY_ID, mData.get(position - mXlistview.getHeaderViewsCount()).getActivityId());
        intent.putExtra(ActivityDetailActivity.COVER_PIC, mData.get(position - mXlistview.getHeaderViewsCount()).getCoverPic());
        intent.putExtra(ActivityDetailActivity.ACT_TYPE, mData.get(position - mXlistview.getHeaderViewsCount()).getActType());
        mWeakActivity.get().startActivity(intent);
    }

    /**
     * Takes effect only if called before initView runs; returns this so it can chain onto
     * construction.
     */
    public ActivityListFragment hideBack() {
        mHideBack = true;
        return this;
    }

    @Override
    public void refreshPage() {
        onRefresh();
    }
}
