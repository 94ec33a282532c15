/*
 * Shows cycling totals week by week in a paged list, and copies the selected week's distance, ride
 * time and calories into two summary views: one inside the list header and a pinned copy that
 * appears once the list scrolls. Loading starts in initData, which calls onLoadMore; that appends
 * the weeks returned for mEndDate, while onRefresh puts the weeks returned for mStartDate in
 * front. After each non-empty response, both date bounds are reset from the first and last entries
 * of mData. Tapping a row selects that week, updating mPosition, the title and both summaries. The
 * title-bar share action sends the week at mPosition to BikeShareActivity.
 */
package com.valrario.bike.ui.data.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.transport.http.model.request.bike.data.WeekDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.WeekUpNRequest;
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

public class BikeDataByWeekFragment extends BasePageFragment<BikeTotalInfo> implements AdapterView.OnItemClickListener {
    /**
     * Pinned header container in the root layout; the scroll listener switches it between GONE and
     * VISIBLE.
     */
    private LinearLayout mHeaderDynamic;
    /**
     * Summary view inside the detached list header mHeader; refreshCurrentItem updates it together
     * with mTotalInfoViewDynamic.
     */
    private BikeDataInfoLayout mTotalInfoView;
    private BikeDataInfoLayout mTotalInfoViewDynamic;

    private BikeDataInfoTabLayout mTabView;

    /**
     * Looked up once from the ServiceManager singleton when the fragment is constructed, and
     * shared by onRefresh and onLoadMore.
     */
    private BikeDataService mBikeService = ServiceManager.getInstance().getService(BikeDataService.class);
    /**
     * Start of the first week in mData and end of the last. Both stay empty until the first
     * non-empty response. An empty mEndDate makes onLoadMore use today's date, and an empty
     * mStartDate makes onRefresh use the current time.
     */
    private String mStartDate;
    private String mEndDate;

    /**
     * Index into mData, not a list position, of the week shown in both summaries and passed to the
     * share screen.
     */
    private int mPosition;
    /**
     * Read from BikeDataActivity. At -1 the share button stays visible and no user id is set on
     * either request.
     */
    private int mUserId;

    private final int mSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        uMengEvent("ride_Data_week");
        // mHeader is inflated without a parent; initView reads its summary view, and the root
        // layout supplies the pinned copy.
        mRootView = inflater.inflate(R.layout.bike_data_sub_header_layout_fragment, container, false);
        mHeader = inflater.inflate(R.layout.bike_data_header, null);
        return this.mRootView;
    }

    @Override
    protected void initView() {
        this.mHeaderDynamic = (LinearLayout) mRootView.findViewById(R.id.header_layout);
        this.mTotalInfoViewDynamic = (BikeDataInfoLayout) mRootView.findViewById(R.id.bike_data_info);
        // Both summary views share the id bike_data_info, so each is looked up in its own parent
        // view.
        this.mTotalInfoView = (BikeDataInfoLayout) mHeader.findViewById(R.id.bike_data_info);


        this.mTabView = (BikeDataInfoTabLayout) mRootView.findViewById(R.id.bike_data_info_tab);
        this.mTabView.setFragmentManager(this.getFragmentManager());
        this.mTabView.setTabView(BikeDataInfoTabLayout.TabType.WEEK);

        // The adapter is built on the activity held by mWeakActivity, which initPageView installs
        // for the list.
        initPageView(new BikeDataWMAdapter(this.mWeakActivity.get()));

        this.mXlistview.setOnItemClickListener(this);
        this.mXlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the top of whichever child is first on screen. With no children, scrollY
                // stays 0 and the pinned header stays hidden.
                View c = view.getChildAt(0);
                int scrollY = 0;

                if (null != c) {
                    scrollY = c.getTop();
                }

                // Show the pinned header only once the list header has scrolled up out of view
                if (scrollY >= 0) {
                    // Visibility is only changed when it differs, so repeated scroll callbacks do
                    // not reset it each time.
                    if (BikeDataByWeekFragment.this.mHeaderDynamic.getVisibility() == View.VISIBLE) {
                        BikeDataByWeekFragment.this.mHeaderDynamic.setVisibility(View.GONE);
                    }
                } else {
                    if (BikeDataByWeekFragment.this.mHeaderDynamic.getVisibility() == View.GONE) {
                        BikeDataByWeekFragment.this.mHeaderDynamic.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.mTabView.setOnSwitchTabListener(new BikeDataInfoTabLayout.OnSwitchTabListener() {
            @Override
            public void onTabSelected(BikeDataInfoTabLayout.TabType tabType) {
                switch (tabType) {
                    case WEEK:
                        BikeDataByWeekFragment.this.uMengEvent("ride_week");
                        // Scrolls back to the top only when there is data, leaving an empty list
                        // alone.
                        if (BikeDataByWeekFragment.this.mData.size() > 0) {
                            BikeDataByWeekFragment.this.mXlistview.setSelection(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        this.mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BikeDataByWeekFragment.this.uMengEvent("share_month");
                Intent intent = new Intent(BikeDataByWeekFragment.this.mWeakActivity.get(), BikeShareActivity.class);
                intent.putExtra("type", "WEEK");
                if (BikeDataByWeekFragment.this.mData.size() > 0) {
                    // mPosition is always a data index, as set by refreshCurrentItem, so it is
                    // read straight from mData.
                    BikeTotalInfo info = BikeDataByWeekFragment.this.mData.get(mPosition);
                    if (null != info) {
                        intent.putExtra("info", info);
                    }
                }
                BikeDataByWeekFragment.this.mWeakActivity.get().startActivity(intent);
            }
        });
        // Both summaries start at zero distance, time and calories until the first load calls
        // refreshCurrentItem.
        this.mTotalInfoView.setKmValue("0");
        this.mTotalInfoView.setHourValue(0L);
        this.mTotalInfoView.setKCalValue("0");
        this.mTotalInfoView.showLeftRightImage();
        this.mTotalInfoView.buildDescText();

        this.mTotalInfoViewDynamic.setKmValue("0");
        this.mTotalInfoViewDynamic.setHourValue(0L);
        this.mTotalInfoViewDynamic.setKCalValue("0");
        this.mTotalInfoViewDynamic.showLeftRightImage();
        this.mTotalInfoViewDynamic.buildDescText();
    }

    @Override
    protected void initData() {
        this.mUserId = ((BikeDataActivity) this.mWeakActivity.get()).getUserId();
        if (this.mUserId != -1) {
            this.mTopTitleView.setRightLayoutGone();
        }
        showDialog();
        // The first page is loaded through onLoadMore. mEndDate is still empty here, so it
        // requests 10 weeks from today.
        this.onLoadMore();
    }

    /**
     * Sets mPosition and writes one week into both summaries. p must be a valid index into mData,
     * or get throws.
     */
    private void refreshCurrentItem(final int p) {
        this.mPosition = p;
        BikeTotalInfo taotalInfo =  this.mData.get(p);
        this.mTotalInfoView.setKmValue(taotalInfo.getDistance());
        this.mTotalInfoView.setHourValue(taotalInfo.getTimeLen());
        this.mTotalInfoView.setKCalValue(taotalInfo.getCalori());
        this.mTotalInfoView.buildDescText();

        this.mTotalInfoViewDynamic.setKmValue(taotalInfo.getDistance());
        this.mTotalInfoViewDynamic.setHourValue(taotalInfo.getTimeLen());
        this.mTotalInfoViewDynamic.setKCalValue(taotalInfo.getCalori());
        this.mTotalInfoViewDynamic.buildDescText();
    }

    private void setTitle(final int p) {
        // Converts a list position into a data index by removing the header views. Out-of-range
        // indexes fall back to the cur_week string.
        int pos = p - this.mXlistview.getHeaderViewsCount();
        if (null != this.mData && pos < this.mData.size() && pos >= 0) {
            String title = null;
            // The year is only shown for weeks outside the current year
            if (!DateUtils.isCurrentYear(this.mData.get(pos).getStart())) {
                // Both branches build the same text: the start's year, month and day, then " - "
                // and the end's month and day. The year only appears when the start date is
                // outside the current year.
                if (!DateUtils.isCurrentYear(this.mData.get(pos).getEnd())) {
                    title = DateUtils.yearOf(this.mData.get(pos).getStart()) + "年" + DateUtils.monthOf(this.mData.get(pos).getStart()) + "月" + DateUtils.dayOfMonth(this.mData.get(pos).getStart()) + "日" + " - " + DateUtils.monthOf(this.mData.get(pos).getEnd()) + "月" + DateUtils.dayOfMonth(this.mData.get(pos).getEnd()) + "日";
                } else {
                    title = DateUtils.yearOf(this.mData.get(pos).getStart()) + "年" + DateUtils.monthOf(this.mData.get(pos).getStart()) + "月" + DateUtils.dayOfMonth(this.mData.get(pos).getStart()) + "日" + " - " + DateUtils.monthOf(this.mData.get(pos).getEnd()) + "月" + DateUtils.dayOfMonth(this.mData.get(pos).getEnd()) + "日";
                }
            } else {
                title = DateUtils.monthOf(this.mData.get(pos).getStart()) + "月" + DateUtils.dayOfMonth(this.mData.get(pos).getStart()) + "日" + " - " + DateUtils.monthOf(this.mData.get(pos).getEnd()) + "月" + DateUtils.dayOfMonth(this.mData.get(pos).getEnd()) + "日";
            }
            mTopTitleView.setTitle(title);
        } else {
            mTopTitleView.setTitle(R.string.cur_week);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are ignored. Other positions become data indexes by subtracting the
        // header count; with two headers, position 5 selects mData index 3.
        if (position != 0 && position != 1) {
            setTitle(position);
            int pos = position - this.mXlistview.getHeaderViewsCount();
            refreshCurrentItem(pos);
            ((BikeDataWMAdapter)this.mAdapter).markSelected(pos);
        }
    }

    @Override
    public void onRefresh() {
        // The request is anchored on the start of the first cached week, or on the current time
        // before any data is loaded. It asks for num -1.
        WeekUpNRequest upNRequest = new WeekUpNRequest();
        if (!TextUtils.isEmpty(this.mStartDate)) {
            upNRequest.setDate(this.mStartDate);
        } else {
            upNRequest.setTime(new Date());
        }
        upNRequest.setNum(-1);
        if (this.mUserId != -1) {
            upNRequest.setUserId(this.mUserId);
        }
        this.mBikeService.fetchBikeWeekUpN(upNRequest, new UICallbackListener(this.mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object object) {
                handleData((Data<ArrayData<BikeTotalInfo>>) object);
            }

            public void handleData(Data<ArrayData<BikeTotalInfo>> model) {
                // Empty or null responses leave mData untouched, but the refresh indicator is
                // still stopped below.
                if (null != model.getData() && null != model.getData().getList() && model.getData().getList().size() > 0) {
                    ArrayList<BikeTotalInfo> list = new ArrayList<BikeTotalInfo>(model.getData().getList());
                    if (BikeDataByWeekFragment.this.mData.size() > 0) {
                        // The first cached week is removed and the rest appended after the
                        // response, so the week at the anchor date comes only from the new data.
                        // With mData empty, the response simply becomes mData.
                        BikeDataByWeekFragment.this.mData.remove(0);
                        list.addAll(BikeDataByWeekFragment.this.mData);
                        BikeDataByWeekFragment.this.mData = list;
                    }
                    BikeDataByWeekFragment.this.mData = list;
                    // The summaries are reset to index 0 on the first load or when the first week
                    // is already selected. Otherwise mPosition keeps its numeric index.
                    if (TextUtils.isEmpty(BikeDataByWeekFragment.this.mStartDate) || BikeDataByWeekFragment.this.mPosition == 0) {
                        refreshCurrentItem(0);
                    }
                    BikeDataByWeekFragment.this.mAdapter.bindData(BikeDataByWeekFragment.this.mData);
                    // The date bounds are recomputed from the merged list so the next refresh and
                    // load-more continue from its ends.
                    BikeDataByWeekFragment.this.mStartDate = BikeDataByWeekFragment.this.mData.get(0).getStart();
                    BikeDataByWeekFragment.this.mEndDate = BikeDataByWeekFragment.this.mData.get(BikeDataByWeekFragment.this.mData.size() - 1).getEnd();
                }
                BikeDataByWeekFragment.this.mXlistview.stopRefresh();
                BikeDataByWeekFragment.this.mAdapter.notifyDataSetChanged();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                BikeDataByWeekFragment.this.mXlistview.stopRefresh();
                BikeDataByWeekFragment.this.defaultHandleError(errorCode);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Always requests 10 weeks, anchored on the end of the last cached week, or on today when
        // nothing is loaded yet.
        final WeekDownNRequest downNRequest = new WeekDownNRequest();
        if (!TextUtils.isEmpty(this.mEndDate)) {
            downNRequest.setDate(this.mEndDate);
            downNRequest.setNum(10);
        } else {
            downNRequest.setDate(DateUtils.todayDate());
            downNRequest.setNum(10);
        }
        if (this.mUserId != -1) {
            downNRequest.setUserId(this.mUserId);
        }
        this.mBikeService.fetchBikeWeekDownN(downNRequest, new UICallbackListener(this.mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object object) {
                handleData((Data<ArrayData<BikeTotalInfo>>) object);
            }

            public void handleData(Data<ArrayData<BikeTotalInfo>> model) {
                // The dialog from initData is dismissed on both success and error.
                BikeDataByWeekFragment.this.dismissDialog();
                if (null != model.getData() && null != model.getData().getList()) {
                    if (model.getData().getList().size() > 0) {
                        if (BikeDataByWeekFragment.this.mData.size() > 0) {
                            // The last cached week is removed before appending, so the week at
                            // mEndDate is replaced by the response's copy instead of being listed
                            // twice.
                            BikeDataByWeekFragment.this.mData.remove(BikeDataByWeekFragment.this.mData.size() - 1);
                        }
                        BikeDataByWeekFragment.this.mData.addAll(model.getData().getList());
                        if (BikeDataByWeekFragment.this.mData.size() > 0) {
                            // mStartDate is empty only before the first successful page, so only
                            // that page selects index 0 automatically.
                            if (TextUtils.isEmpty(BikeDataByWeekFragment.this.mStartDate)) {
                                refreshCurrentItem(0);
                            }
                            BikeDataByWeekFragment.this.mStartDate = BikeDataByWeekFragment.this.mData.get(0).getStart();
                            BikeDataByWeekFragment.this.mEndDate = BikeDataByWeekFragment.this.mData.get(BikeDataByWeekFragment.this.mData.size() - 1).getEnd();
                        }
                        BikeDataByWeekFragment.this.mAdapter.bindData(BikeDataByWeekFragment.this.mData);
                        BikeDataByWeekFragment.this.mTotalInfoView.showLeftRightImage();
                    }
                    // The returned count and the requested 10 are passed on together; a null list
                    // is reported as 0 items.
                    BikeDataByWeekFragment.this.dealWithPageNoStart(model.getData().getList().size(), downNRequest.getNum());
                } else {
                    BikeDataByWeekFragment.this.dealWithPageNoStart(0, downNRequest.getNum());
                }
                // List position 2 minus the header count gives the data index shown in the title.
                // If that index is outside mData, the title falls back to cur_week.
                BikeDataByWeekFragment.this.setTitle(2);
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                BikeDataByWeekFragment.this.dismissDialog();
                BikeDataByWeekFragment.this.defaultHandleError(errorCode);
            }
        });
    }
}
