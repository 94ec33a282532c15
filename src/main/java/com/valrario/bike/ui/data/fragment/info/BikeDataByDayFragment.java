/*
 * Shows a user's riding data one day per page in a swipeable pager, ordered oldest first with
 * today last. getTodayData loads today and then calls getOldData, which fetches up to PAGE_SIZE
 * earlier days and puts them in front of the list. Reaching the first page triggers the next older
 * batch. mData is shared by the network callbacks, the pager adapter, the page listener and the
 * share button; every change to it is followed by notifyDataSetChanged so the adapter's count and
 * pages match.
 */
package com.valrario.bike.ui.data.fragment.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.transport.http.model.request.bike.data.DayDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.TodayDataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.data.BikeDataActivity;
import com.valrario.bike.ui.data.BikeShareActivity;
import com.valrario.bike.ui.data.fragment.info.detail.BikeDataByDayDetailFragment;
import com.valrario.bike.ui.data.view.BikeDataInfoLayout;
import com.valrario.bike.ui.data.view.BikeDataInfoTabLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最新"骑行数据"的分时段模式界面
 */
public class BikeDataByDayFragment extends BaseHttpFragment implements ViewPager.OnPageChangeListener {

    /**
     * 分页数据条数
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Argument key under which each detail page receives its day's BikeData.
     */
    public static final String DATA_EXTRA = "data";

    private ViewPager mPager;

    private DataByDayAdapter mAdapter;
    /**
     * Index 0 is the oldest day loaded so far and the last index is the newest. handleDayN
     * replaces this reference with a new list instead of inserting into it.
     */
    private ArrayList<BikeData<BikeDayInfo>> mData = new ArrayList<BikeData<BikeDayInfo>>();
    // 是否还有下一页
    private volatile boolean mHasNext = true;
    // 是否正在请求老的数据
    private boolean mLoadingOld = false;
    /**
     * Index into mData of the page on screen. The share button reads the day from here.
     */
    private int mSelected = 0;

    private View mNodataView;
    /**
     * When this is not -1 it is sent with every request, and initData hides the title bar's
     * right-side (share) control.
     */
    private int mUserId;

    private View mGuidView;
    private UserLogInfoPref mSharePre;
    private BikeDataInfoTabLayout mTabView;
    private int mIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        uMengEvent("rank_ride_data");
        mRootView = inflater.inflate(R.layout.bike_data_day_pager_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mNodataView = mRootView.findViewById(R.id.no_data_view);
        mGuidView = mRootView.findViewById(R.id.bike_data_guide);

        mPager = (ViewPager) mRootView.findViewById(R.id.bike_data_pager);
        mTabView = (BikeDataInfoTabLayout) mRootView.findViewById(R.id.bike_data_info_tab);
        // The tab layout gets this fragment's manager so it can switch between the day, week and
        // month views itself.
        mTabView.setFragmentManager(getFragmentManager());
        mTabView.setTabView(BikeDataInfoTabLayout.TabType.DAY);
        mTabView.setOnSwitchTabListener(new BikeDataInfoTabLayout.OnSwitchTabListener() {
            @Override
            public void onTabSelected(BikeDataInfoTabLayout.TabType tabType) {
                switch (tabType) {
                    case DAY:
                        uMengEvent("ride_DataAPiece");
                        uMengEvent("ride_today");
                        // Newest data sits at the end of mData, so the last page is today.
                        mPager.setCurrentItem(mData.size() - 1);
                        break;
                    case WEEK:
                        uMengEvent("ride_week");
                        break;
                    case MONTH:
                        uMengEvent("ride_month");
                        break;
                }
            }
        });
        mAdapter = new DataByDayAdapter(getFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);

        mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengEvent("share_day");
                // With an empty mData the share screen opens with only the "DAY" type and no day
                // info or date.
                Intent intent = new Intent(mWeakActivity.get(), BikeShareActivity.class);
                intent.putExtra("type", "DAY");
                if (mData.size() > 0) {
                    BikeData<BikeDayInfo> dayInfo = mData.get(mSelected);
                    BikeDayInfo bikeDayInfo = dayInfo.getInfo();
                    if (bikeDayInfo != null) {
                        intent.putExtra("day_info", bikeDayInfo);
                        intent.putExtra("date", getTitle(mData.get(mSelected).getDate()));
                    }
                }
                mWeakActivity.get().startActivity(intent);
            }
        });
        // Stores the guide's dismissal as the string "GONE", which handleDayN checks before
        // showing the guide again.
        mSharePre = new UserLogInfoPref(getActivity());
        mGuidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuidView.setVisibility(View.GONE);
                mSharePre.setBikeDataGuide("GONE");
            }
        });
    }

    @Override
    protected void initData() {
        // Requires the host activity to be a BikeDataActivity.
        mUserId = ((BikeDataActivity) mWeakActivity.get()).getUserId();
        if (mUserId != -1) {
            mTopTitleView.setRightLayoutGone();
        }

        getTodayData();
    }

    /**
     * Builds a Chinese date title. A null date gives today's month and day. A date in the current
     * year omits the year (month 3, day 5 gives "3月5日"), and any other date starts with the year.
     */
    private String getTitle(String date) {
        if (date == null)
            return DateUtils.currentMonth() + "月" + DateUtils.currentDayOfMonth() + "日";

        return DateUtils.isCurrentYear(date) ? DateUtils.monthOf(date) + "月" + DateUtils.dayOfMonth(date) + "日" : DateUtils
                .yearOf(date)
                + "年" + DateUtils.monthOf(date) + "月" + DateUtils.dayOfMonth(date) + "日";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        //保存选中fragment的position下标
        mIndex = position;
        String title;
        // A day with an empty date is titled as today, the same as a day whose date equals today's
        // date.
        if (!TextUtils.isEmpty(mData.get(position).getDate())) {
            if (DateUtils.todayDate().equals(mData.get(position).getDate())) {
                title = mWeakActivity.get().getResources().getString(R.string.today);
            } else {
                title = getTitle(mData.get(position).getDate());
            }
        } else {
            title = mWeakActivity.get().getResources().getString(R.string.today);
        }
        mTopTitleView.setTitle(title);

        // 获取老的数据
        if (position == 0 && mHasNext && !mLoadingOld) {
            getOldData(mData.get(0).getDate());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Asks for up to PAGE_SIZE days relative to the given date, for the shown user when mUserId is
     * set.
     */
    private void getOldData(String date) {
        System.out.println("date = " + date);
        BikeDataService bikeDataService = ServiceManager.getInstance().getService(BikeDataService.class);
        DayDownNRequest request = new DayDownNRequest();
        if (mUserId != -1) {
            request.setUserId(mUserId);
        }
        request.setDate(date);
        request.setNum(PAGE_SIZE);
        mLoadingOld = true;
        bikeDataService.fetchBikeDayN(request, new UICallbackListener(this) {
            @Override
            public void handleSuccess(Object response) {
                mLoadingOld = false;
                // The response must be a Data wrapping an ArrayData of day records, or this cast
                // fails.
                handleDayN((Data<ArrayData<BikeData<BikeDayInfo>>>) response);
            }

            @Override
            public void handleError(ErrorCode code) {
                defaultHandleError(code);
                Log.d("testBikeDayN", "error = " + code);
                mLoadingOld = false;
            }

            public void handleDayN(Data<ArrayData<BikeData<BikeDayInfo>>> response) {
                Log.d("testBikeDayN", "n = " + (response.getData() != null ? response.getData().getList() : null));
                // A missing payload or list is treated as the end of history, so later swipes to
                // page 0 send no request.
                if (response.getData() == null || response.getData().getList() == null) {
                    mHasNext = false;
                    return;
                }

                // 有数据时显示引导布局，除非用户已关闭
                int size = response.getData().getList().size();
                // The guide appears only when a batch actually contains days and the user has not
                // dismissed it.
                if (size > 0) {
                    if ("GONE".equals(mSharePre.getBikeDataGuide())) {
                        mGuidView.setVisibility(View.GONE);
                    } else {
                        mGuidView.setVisibility(View.VISIBLE);
                    }
                }

                ArrayList<BikeData<BikeDayInfo>> datas = new ArrayList<BikeData<BikeDayInfo>>();
                // The server's list is reversed, then the existing days are appended after it, so
                // the older days end up in front.
                for (int i = response.getData().getList().size() - 1; i >= 0; i--) {
                    datas.add(response.getData().getList().get(i));
                }

                int oldSize = mData.size();
                datas.addAll(mData);

                mData = datas;
                mAdapter.notifyDataSetChanged();
                // With only today loaded, the target index equals the new size, one past the end.
                // The pager clamps it to the last page, so today stays on screen with no
                // animation. For example, 10 older days plus today gives size 11, and the target
                // 11 clamps to page 10.
                if (oldSize == 1) {
                    mPager.setCurrentItem(mData.size(), false);
                } else {
                    // This keeps the same day on screen after the insert. For example, with 11 old
                    // entries and 10 new ones, the day that was at index 0 is now at 21 − 11 = 10.
                    mPager.setCurrentItem(mData.size() - oldSize);
                }

                // A hasNext of 0 stops further paging, and any other value allows it.
                if (0 == response.getData().getHasNext()) {
                    mHasNext = false;
                } else {
                    mHasNext = true;
                }
            }
        });
    }

    /**
     * Shows a progress dialog and loads today's record. The older-days chain starts only when this
     * request succeeds.
     */
    private void getTodayData() {
        showDialog();
        BikeDataService bikeDataService = ServiceManager.getInstance().getService(BikeDataService.class);
        TodayDataRequest request = new TodayDataRequest();
        if (mUserId != -1) {
            request.setUserId(mUserId);
        }
        bikeDataService.fetchTodayBikeData(request, new UICallbackListener(this) {
            @Override
            public void handleSuccess(Object response) {
                handleToday((Data<BikeData<BikeDayInfo>>) response);
            }

            @Override
            public void handleError(ErrorCode code) {
                dismissDialog();
                // The empty state is shown only when nothing at all has been loaded.
                if (mData.size() == 0) {
                    showNodataView(true);
                } else {
                    showNodataView(false);
                }
                defaultHandleError(code);
            }

            public void handleToday(Data<BikeData<BikeDayInfo>> response) {
                dismissDialog();
                if (response.getData() != null) {
                    // A null payload adds no page, but the older-days request below still runs
                    // from today's date.
                    mData.add(response.getData());
                }
                mAdapter.notifyDataSetChanged();
                getOldData(DateUtils.todayDate());
            }
        });
    }

    /**
     * Shows or hides the empty-state view. When shown, its distance, hours and calories are filled
     * with zeros.
     */
    protected void showNodataView(boolean flag) {
        if (flag) {
            mNodataView.setVisibility(View.VISIBLE);

            BikeDataInfoLayout viewItem = (BikeDataInfoLayout) mNodataView.findViewById(R.id.bike_data_info);
            viewItem.setKmValue(String.valueOf(0));
            viewItem.setHourValue(String.valueOf(0));
            viewItem.setKCalValue(String.valueOf(0));

        } else {
            mNodataView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new detail fragment for each position, built from that position's entry in mData.
     */
    public class DataByDayAdapter extends FragmentStatePagerAdapter {

        public DataByDayAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BikeDataByDayDetailFragment fragment = new BikeDataByDayDetailFragment();
            Bundle args = new Bundle();
            // The cast requires every BikeData to be Serializable so it can go into the fragment's
            // arguments.
            args.putSerializable(DATA_EXTRA, (Serializable) mData.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Inserting older days shifts every index, so each existing page is reported as gone.
            // The pager then rebuilds all pages from mData after notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
