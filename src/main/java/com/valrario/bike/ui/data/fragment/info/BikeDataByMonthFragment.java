/*
 * Shows a user's cycling totals month by month in a paged list, with a summary panel above it. The
 * first load and each load-more ask the bike data service for up to ten older months from the
 * oldest known month, while pull-to-refresh asks for newer months from the newest one. Both merge
 * the results into mData and move the mStartDate and mEndDate anchors. Tapping a month, or loading
 * the first page, copies that month's distance, time and calories into two summary views: one
 * inflated from mHeader and one pinned in the root layout. The share button sends the month at
 * mPosition to the share screen.
 */
package com.valrario.bike.ui.data.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.transport.http.model.request.bike.data.MonthDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.MonthUpNRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.data.BikeDataActivity;
import com.valrario.bike.ui.data.BikeShareActivity;
import com.valrario.bike.ui.data.fragment.info.adapter.BikeDataWMAdapter;
import com.valrario.bike.ui.data.view.BikeDataInfoLayout;
import com.valrario.bike.ui.data.view.BikeDataInfoTabLayout;

import java.util.ArrayList;
import java.util.Date;

/**
 * mData, mAdapter, mXlistview, mHeader, mRootView and mTopTitleView are not declared here, so they
 * come from the base classes; list row clicks arrive through onItemClick.
 */
public class BikeDataByMonthFragment extends BasePageFragment<BikeTotalInfo> implements AdapterView.OnItemClickListener {
    private BikeDataInfoTabLayout mTabView;
    /**
     * Pinned container in the root layout, shown only while the list's first visible row is
     * scrolled partly off the top.
     */
    private LinearLayout mHeaderDynamic;
    private BikeDataInfoLayout mTotalInfoView;
    private BikeDataInfoLayout mTotalInfoViewDynamic;
    /**
     * Stays -1 when the activity gives no user id; any other value is added to every request and
     * hides the title bar's right-hand layout.
     */
    private int mUserId;
    /**
     * Start of mData's first entry, the anchor for onRefresh; it stays empty until the first
     * non-empty response arrives.
     */
    private String mStartDate;
    /**
     * End of mData's last entry, the anchor from which onLoadMore asks for older months.
     */
    private String mEndDate;
    private BikeDataService mBikeService = ServiceManager.getInstance().getService(BikeDataService.class);
    /**
     * Number of months requested by each onLoadMore call.
     */
    private final int mSize = 10;
    /**
     * Index into mData, not a list position, of the month shown in both summary views and passed
     * on by share.
     */
    private int mPosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        uMengEvent("ride_month");
        mRootView = inflater.inflate(R.layout.bike_data_sub_header_layout_fragment, container, false);
        mHeader = inflater.inflate(R.layout.bike_data_header, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mHeaderDynamic = (LinearLayout) mRootView.findViewById(R.id.header_layout);
        mTotalInfoViewDynamic = (BikeDataInfoLayout) mRootView.findViewById(R.id.bike_data_info);
        mTotalInfoView = (BikeDataInfoLayout) mHeader.findViewById(R.id.bike_data_info);
        mTabView = (BikeDataInfoTabLayout) mRootView.findViewById(R.id.bike_data_info_tab);
        mTabView.setFragmentManager(getFragmentManager());
        mTabView.setTabView(BikeDataInfoTabLayout.TabType.MONTH);
        mTabView.setOnSwitchTabListener(new BikeDataInfoTabLayout.OnSwitchTabListener() {
            @Override
            public void onTabSelected(BikeDataInfoTabLayout.TabType tabType) {
                switch (tabType) {
                    case MONTH:
                        uMengEvent("ride_month");
                        // Scrolls back to the top only when data exists; re-selecting the month
                        // tab does nothing else.
                        if (mData.size() > 0) {
                            mXlistview.setSelection(0);
                        }
                        break;
                }
            }
        });

        initPageView(new BikeDataWMAdapter(mWeakActivity.get()));
        mXlistview.setOnItemClickListener(this);
        mXlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A negative top on the first child means the list has scrolled up, so the pinned
                // header is shown; for example, a top of -5 shows it and 0 hides it. With no
                // child, the top counts as 0 and the header is hidden.
                View v = ((XListView) view).getChildAt(0);
                int top = v == null ? 0 : v.getTop();
                if (top < 0) {
                    if (mHeaderDynamic.getVisibility() == View.GONE) {
                        mHeaderDynamic.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mHeaderDynamic.getVisibility() == View.VISIBLE) {
                        mHeaderDynamic.setVisibility(View.GONE);
                    }
                }
            }
        });

        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengEvent("share_month");
                Intent intent = new Intent(mWeakActivity.get(), BikeShareActivity.class);
                intent.putExtra("type", "MONTH");
                // With an empty mData, no info extra is sent and the share screen receives only
                // the type.
                if (mData.size() > 0) {
                    BikeTotalInfo info = mData.get(mPosition);
                    if (info != null) {
                        intent.putExtra("info", info);
                    }
                }
                ((BaseActivity) mWeakActivity.get()).startActivity(intent);
            }
        });

        // Both summary views start at zero and are filled by refresh once the first response
        // arrives.
        mTotalInfoView.setKmValue("0");
        mTotalInfoView.setHourValue((long) 0);
        mTotalInfoView.setKCalValue("0");

        mTotalInfoView.showLeftRightImage();
        mTotalInfoView.buildDescText();

        mTotalInfoViewDynamic.setKmValue("0");
        mTotalInfoViewDynamic.setHourValue((long) 0);
        mTotalInfoViewDynamic.setKCalValue("0");
        mTotalInfoViewDynamic.showLeftRightImage();
        mTotalInfoViewDynamic.buildDescText();

    }

    @Override
    protected void initData() {
        // This cast requires the fragment to be hosted in BikeDataActivity.
        mUserId = ((BikeDataActivity) mWeakActivity.get()).getUserId();
        if (mUserId != -1) {
            mTopTitleView.setRightLayoutGone();
        }
        // The dialog is dismissed in the onLoadMore callback, on both success and error.
        showDialog();
        onLoadMore();
    }

    /**
     * Records position as mPosition and writes that month's distance, time length and calories
     * into both summary views, so they always show the same month; position must be a valid mData
     * index.
     */
    private void refresh(int position) {
        this.mPosition = position;
        BikeTotalInfo info = mData.get(position);
        mTotalInfoView.setKmValue(info.getDistance());
        mTotalInfoView.setHourValue(info.getTimeLen());
        mTotalInfoView.setKCalValue(info.getCalori());
        mTotalInfoView.buildDescText();

        mTotalInfoViewDynamic.setKmValue(info.getDistance());
        mTotalInfoViewDynamic.setHourValue(info.getTimeLen());
        mTotalInfoViewDynamic.setKCalValue(info.getCalori());
        mTotalInfoViewDynamic.buildDescText();
    }

    /**
     * Takes a raw list position and subtracts the header count itself. For example, position 3
     * with 2 headers gives index 1; a month of the current year shows as "<month>月", other years
     * add the year before it, and an index outside mData falls back to the current-month string.
     */
    private void setTitle(int position) {
        int offset = mXlistview.getHeaderViewsCount();
        position = position - offset;
        int count = (mData != null) ? mData.size() : 0;
        if (position < count && position >= 0) {
            String time = mData.get(position).getStart();
            String date;
            if (!DateUtils.isCurrentYear(time)) {
                date = DateUtils.yearOf(time) + "年" + DateUtils.monthOf(time) + "月";
            } else {
                date = DateUtils.monthOf(time) + "月";
            }
            mTopTitleView.setTitle(date);
        } else {
            mTopTitleView.setTitle(R.string.cur_month);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first two rows are not month entries
        if (position == 0 || position == 1) {
            return;
        }
        // setTitle gets the raw position, while refresh and markSelected need the mData index, so
        // the header count is subtracted between those calls.
        setTitle(position);
        position = position - mXlistview.getHeaderViewsCount();
        refresh(position);
        ((BikeDataWMAdapter) mAdapter).markSelected(position);
    }


    @Override
    public void onRefresh() {
        // Asks for months newer than mStartDate, or from now when nothing has loaded yet.
        MonthUpNRequest request = new MonthUpNRequest();
        if (!TextUtils.isEmpty(mStartDate)) {
            request.setDate(mStartDate);
        } else {
            request.setTime(new Date());
        }
        // Unlike onLoadMore, this request sends -1 rather than mSize as its count.
        request.setNum(-1);
        if (mUserId != -1) {
            request.setUserId(mUserId);
        }
        mBikeService.fetchBikeMonthUpN(request, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object data) {
                handleData((Data<ArrayData<BikeTotalInfo>>) data);
            }

            public void handleData(Data<ArrayData<BikeTotalInfo>> data) {
                if (data.getData() != null && data.getData().getList() != null) {
                    if (data.getData().getList().size() > 0) {
                        // The response is placed before the existing months, and mData's current
                        // first entry is dropped, so only the response's copy of that month is
                        // kept.
                        ArrayList<BikeTotalInfo> list = new ArrayList<>(data.getData().getList());
                        if (mData.size() > 0) {
                            mData.remove(0);
                            list.addAll(mData);
                            mData = list;
                        }
                        mData = list;
                        // The summary moves to index 0 only on the first load; after that, a
                        // refresh leaves the shown month untouched.
                        if (TextUtils.isEmpty(mStartDate)) {
                            refresh(0);
                        }
                        mAdapter.bindData(mData);
                        // Both anchors are reset from the merged list, so the next refresh or
                        // load-more starts from its new ends.
                        mStartDate = mData.get(0).getStart();
                        mEndDate = mData.get(mData.size() - 1).getEnd();
                    }
                    mTotalInfoView.showLeftRightImage();
                }
                // Loading stops and the adapter is notified even when the response carried no
                // list.
                mXlistview.stopLoad();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                mXlistview.stopLoad();
                defaultHandleError(errorCode);
            }
        });
    }

    /**
     * Logs the start date of each returned month for debugging.
     */
    private void printData(ArrayData<BikeTotalInfo> data) {
        for (BikeTotalInfo info : data.getList()) {
            Log.d("TAG", "info date = " + info.getStart());
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for mSize months from mEndDate, or from now on the first call made by initData.
        final MonthDownNRequest request = new MonthDownNRequest();
        if (!TextUtils.isEmpty(mEndDate)) {
            request.setDate(mEndDate);
            request.setNum(mSize);
        } else {
            request.setTime(new Date());
            request.setNum(mSize);
        }
        if (mUserId != -1) {
            request.setUserId(mUserId);
        }
        mBikeService.fetchBikeMonthDownN(request, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object data) {
                handleData((Data<ArrayData<BikeTotalInfo>>) data);
            }

            public void handleData(Data<ArrayData<BikeTotalInfo>> data) {
                dismissDialog();
                if (data.getData() != null && data.getData().getList() != null) {
                    printData(data.getData());
                    if (data.getData().getList().size() > 0) {
                        if (mData.size() > 0) {
                            // The current last month is dropped before the response is appended,
                            // so only the response's copy of it stays in mData.
                            mData.remove(mData.size() - 1);
                        }
                        mData.addAll(data.getData().getList());
                        mAdapter.bindData(mData);
                        if (mData.size() > 0) {
                            // Resets the summary to the newest month on the first load or while
                            // the newest month is already selected; any other selection keeps its
                            // values.
                            if (TextUtils.isEmpty(mStartDate) || mPosition == 0) {
                                refresh(0);
                            }
                            mStartDate = mData.get(0).getStart();
                            mEndDate = mData.get(mData.size() - 1).getEnd();
                        }
                        // Passes the returned count and the requested size to the base class page
                        // handling; an empty response passes 0.
                        dealWithPageNoStart(data.getData().getList().size(), request.getNum());
                        mTotalInfoView.showLeftRightImage();
                    } else {
                        dealWithPageNoStart(0, request.getNum());
                    }
                    // Position 2 becomes index 2 minus the header count, so with two headers the
                    // title shows the newest month.
                    setTitle(2);
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // Dismisses the initial dialog on failure too, so it is not left showing.
                dismissDialog();
                defaultHandleError(errorCode);

            }
        });
    }
}
