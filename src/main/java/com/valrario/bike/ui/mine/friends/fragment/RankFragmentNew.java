/*
 * Shows a friends ranking page for one of three periods, chosen by the "from" argument (0, 1 or
 * 2), with a header for the current user's own rank, a paged list of friends and a share layout
 * that stays hidden until shown. initView binds the header, list and share views; initData styles
 * the three period buttons, clears the cache table, fills the header from the stored profile and
 * then calls fetchData. RankService hands the result to a callback that fills the header and share
 * views, stores profile values keyed by period, and replaces or extends mData depending on mStart.
 * Pull-to-refresh and load-more call fetchData again with a new offset, and the period buttons
 * only report their id to a RankChangeListener.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.persistence.db.rank.TodayRankEntityAdapter;
import com.valrario.bike.persistence.db.rank.TotalRankEntityAdapter;
import com.valrario.bike.persistence.db.rank.WeekRankEntityAdapter;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.RankService;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.transport.http.model.response.mine.friends.TodayRideData;
import com.valrario.bike.transport.http.model.response.mine.friends.UserRankInfo;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.mine.UserInfoActivity;
import com.valrario.bike.ui.mine.friends.adapter.FriendRankAdapter;

import java.util.HashMap;

/************************************************
 * 好友排行（日、月、总）
 ************************************************/
public class RankFragmentNew extends BasePageFragment<FriendBean> implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.RefreshListener {
    /**
     * Prefix for a stored key: setCache appends mType, so the user id for period 1 is saved under
     * "rankUserId1" and each period keeps its own value.
     */
    private final String RANK_USER_ID = "rankUserId";

    private TextView mDistance;
    private ImageView mHeadImg;
    private TextView mNick;
    private TextView mRank;
    private TextView mRankTip;

    private FriendRankRequest mRankRequest;
    private FriendRankAdapter mAdapter;

    private Button mRbDayRank;
    private Button mRbMonthRank;
    private Button mRbTotalRank;
    private RankChangeListener mChangeRank;

    private View mShareLayout;
    private RelativeLayout mListviewLyt;

    private ImageView mShareHead;
    private TextView mShareNick;
    private TextView mShareMile;
    private TextView mShareAvg;
    private TextView mShareFastest;
    private TextView mShareCalorie;
    private TextView mDayRank;
    private TextView mMonthRank;
    private TextView mTotalRank;
    private TextView mShareTip;
    /**
     * Period index taken from the arguments; it picks the request id, the cache table, the button
     * styling and the suffix of every stored profile key.
     */
    private int mType;
    /**
     * Last response received by fetchData, kept so initShareContent can read the user info and
     * today's ride data from it.
     */
    private RankResp mRankResp;
    private TextView mShareMileTip;

    private ProfileDetailDao mProfileDetailDao;
    /**
     * Becomes true only once fetchData gets a response or a network error, so showMe never starts
     * a second request while the first is still pending.
     */
    private boolean isRequestFinished = false;

    private int selectedColor;
    private int normalColor;

    public RankFragmentNew() {
        super();
        // An alpha of 0xCC (204 of 255) makes the selected text about 80% opaque black.
        selectedColor = Color.argb(0xCC, 0x00, 0x00, 0x00); // 亮黑: 黑色
        normalColor = Color.argb(0xff, 0x92, 0x98, 0x9d); // 暗灰: 深灰色
    }

    /** 改变排行类型接口 */
    public interface RankChangeListener {
        /**
         * Receives the view id of the pressed period button (day_rank, month_rank or total_rank).
         */
        void changeRank(int id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions reported by the list include its header views, so the header count is
        // subtracted to index mData; clicking a header or footer row falls outside mData and is ignored.
        int index = position - mXlistview.getHeaderViewsCount();
        // With one header view, position 0 gives index -1 and is ignored, while position 1 maps to
        // mData.get(0).
        if (index < 0 || index >= mData.size()) {
            return;
        }
        FriendBean bean = mData.get(index);
        if (null != bean) {
            // 友盟统计 进入用户信息页
            uMengEvent("rank_enter_user");

            Intent intent = new Intent(mWeakActivity.get(), UserInfoActivity.class);
            intent.putExtra("userId", bean.getUserId());
            mWeakActivity.get().startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.today_rank_layout_fragment, container, false);
        // The header is inflated without a parent, so it is not attached here; initView reads its
        // buttons and text views.
        mHeader = inflater.inflate(R.layout.rank_page_header_child, null);
        return mRootView;
    }

    @Override
    public void onStart() {
        // Scrolls the list back to its first row each time the fragment starts.
        mXlistview.setSelection(0);
        super.onStart();
    }

    /**
     * Clears only the cache table for the current period, mType.
     */
    public void deleteCache() {
        // 清空缓存
        ServiceManager.getInstance().getService(RankService.class).deleteCacheTable(mType);
    }

    /**
     * Fetches again only when an earlier request has finished, the list is still empty and
     * RankService reports a connection, so a page that first failed offline can fill in later.
     */
    public void showMe(int type) {
        if (isRequestFinished && mData.size() == 0) {
            if (ServiceManager.getInstance().getService(RankService.class).netConnection()) {
                fetchData(type);
            }
        }
    }

    public void setChangeRank(RankChangeListener changeRank) {
        mChangeRank = changeRank;
    }

    @Override
    protected void initView() {
        // initData and the response callbacks write into these header views, so they rely on
        // initView having bound them first.
        mDistance = (TextView) mHeader.findViewById(R.id.distance_textview);
        mHeadImg = (ImageView) mHeader.findViewById(R.id.head_imageview);
        mNick = (TextView) mHeader.findViewById(R.id.nick_textview);
        mRank = (TextView) mHeader.findViewById(R.id.rank_textview);
        mRankTip = (TextView) mHeader.findViewById(R.id.tips_textview);

        mAdapter = new FriendRankAdapter(mWeakActivity.get());
        initPageView(mAdapter);
        mXlistview.setOnItemClickListener(this);
        // List clicks go to onItemClick, which adjusts for header rows.
        mXlistview.setFooterBg(R.drawable.footer_shape);

        mRbDayRank = (Button) mHeader.findViewById(R.id.day_rank);
        mRbMonthRank = (Button) mHeader.findViewById(R.id.month_rank);
        mRbTotalRank = (Button) mHeader.findViewById(R.id.total_rank);
        mRbDayRank.setOnClickListener(this);
        mRbMonthRank.setOnClickListener(this);
        mRbTotalRank.setOnClickListener(this);

        // The list container and the share layout come from the root view; beginShare and shareEnd
        // toggle between them.
        mListviewLyt = (RelativeLayout) mRootView.findViewById(R.id.listview_layout);
        mShareLayout = mRootView.findViewById(R.id.share_layout);
        initShare();
    }

    private void initShare() {
        mShareHead = (ImageView) mRootView.findViewById(R.id.share_head_imageview);
        mShareNick = (TextView) mRootView.findViewById(R.id.nickname_textview);
        mShareMile = (TextView) mRootView.findViewById(R.id.mileage_textview);
        mShareMileTip = (TextView) mRootView.findViewById(R.id.share_mile_tip);
        mShareAvg = (TextView) mRootView.findViewById(R.id.avgSpeed_tips_textview);
        mShareFastest = (TextView) mRootView.findViewById(R.id.fastest_tips_textview);
        mShareCalorie = (TextView) mRootView.findViewById(R.id.calorie_textview);
        mDayRank = (TextView) mRootView.findViewById(R.id.day_rank_textview);
        mMonthRank = (TextView) mRootView.findViewById(R.id.month_rank_textview);
        mTotalRank = (TextView) mRootView.findViewById(R.id.total_rank_textview);
        mShareTip = (TextView) mRootView.findViewById(R.id.tip_textview);
    }

    @Override
    protected void initData() {
        // A missing "from" argument gives -1, which matches no case below, so no button gets
        // highlighted.
        mType = getArguments().getInt("from", -1);

        // Each case gives the chosen button a dark drawable and selectedColor and the other two
        // grey drawables and normalColor; the left, middle and right buttons use left-radius,
        // no-radius and right-radius drawables.
        switch (mType) {
            case 0:
                uMengEvent("rank_day");
                mRbDayRank.setBackgroundResource(R.drawable.block_darkbg_left_radius);
                mRbDayRank.setTextColor(selectedColor);
                mRbMonthRank.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
                mRbMonthRank.setTextColor(normalColor);
                mRbTotalRank.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
                mRbTotalRank.setTextColor(normalColor);
                break;
            case 1:
                uMengEvent("rank_month");
                mRbDayRank.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
                mRbDayRank.setTextColor(normalColor);
                mRbMonthRank.setBackgroundResource(R.drawable.block_darkbg_no_radius);
                mRbMonthRank.setTextColor(selectedColor);
                mRbTotalRank.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
                mRbTotalRank.setTextColor(normalColor);
                break;
            case 2:
                uMengEvent("rank_total");
                mRbDayRank.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
                mRbDayRank.setTextColor(normalColor);
                mRbMonthRank.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
                mRbMonthRank.setTextColor(normalColor);
                mRbTotalRank.setBackgroundResource(R.drawable.block_darkbg_right_radius);
                mRbTotalRank.setTextColor(selectedColor);
                break;
        }

        // 清空缓存并联网
        deleteCache();
        // 原有缓存显示
        setLayoutValue();
        fetchData(mType);
    }

    /**
     * Creates the profile store on first use; getUserData reads the values stored for the current
     * period.
     */
    private ProfileDetail getCache() throws ComponentException {
        if (null == mProfileDetailDao) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        return mProfileDetailDao.getUserData(mType);
    }

    /**
     * Appends the period to the key, so saving "rankLimit" with mType 2 writes "rankLimit2".
     */
    private void setCache(String key, int content) {
        if (null == mProfileDetailDao) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        mProfileDetailDao.saveData(key + mType, content);
    }

    private void setCache(UserRankInfo info) {
        if (null == mProfileDetailDao) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        mProfileDetailDao.dataSave(info, mType);
    }

    private void setCache(TodayRideData date) {
        if (null == mProfileDetailDao) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        mProfileDetailDao.dataSave(date, mType);
    }

    /**
     * 显示从缓存获取的头部信息
     */
    private void setLayoutValue() {
        // A ComponentException from getCache is printed and the header keeps whatever it showed
        // before.
        try {
            if (null == mProfileDetailDao) {
                mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
            }
            ProfileDetail detail = getCache();
            mDistance.setText(detail.rankdistance);
            mNick.setText(detail.nickname);
            mRank.setText(detail.rank);
            mRankTip.setText(String.valueOf(detail.rankTips));
            // For a "qq" login the photo URL is used as is; for other logins buildPhotoUrl gets
            // the header size dimension.
            if("qq".equals(AppState.loginKind)) {
                setImage(AppState.photoUrl, mHeadImg, mHeadOption);
            } else {
                setImage(buildPhotoUrl(AppState.photoUrl, R.dimen.head_size_rank_header), mHeadImg, mHeadOption);
            }
        } catch (ComponentException e) {
            e.printStackTrace();
        }
    }

    /** 获取全局缓存，无网访问方法 */
    private void fetchData(final int type) {
        // Period 0 uses the today table, period 1 the week table and period 2 the total table; the
        // request is keyed by the matching button's view id.
        ICacheEntityAdapter cacheTable = null;
        switch (type) {
            case 0:
                mRankRequest = new FriendRankRequest(R.id.day_rank);
                cacheTable = new TodayRankEntityAdapter();
                break;

            case 1:
                mRankRequest = new FriendRankRequest(R.id.month_rank);
                cacheTable = new WeekRankEntityAdapter();
                break;

            case 2:
                mRankRequest = new FriendRankRequest(R.id.total_rank);
                cacheTable = new TotalRankEntityAdapter();
                break;
        }

        // mStart is the list offset: 0 for the first page or a refresh, and the current row count
        // for load-more.
        mRankRequest.setStart(mStart);

        // RankService gets the request, the matching cache table, the Gson type for parsing, a
        // cache listener, the UI callback and the period.
        ServiceManager.getInstance().getService(RankService.class).fetchRankListDataOrCahce(mRankRequest, cacheTable, new TypeToken<Data<RankResp<FriendBean>>>() {
        }, mCacheService.new BaseCacheListener<Data<RankResp<FriendBean>>>() {
            @Override
            public HashMap<String, String> getCacheParams() {
                return super.getCacheParams();
            }
        }, new UICallbackListener(getActivity()) {
            @Override
            public void handleSuccess(Object response) {
                handleResponse((Data<RankResp<FriendBean>>) response);
            }

            public void handleResponse(Data<RankResp<FriendBean>> data) {
                // Saved before initShareContent, which reads the share data from mRankResp.
                mRankResp = data.getData();
                // 初始化分享内容
                initShareContent();

                isRequestFinished = true;
                // A rank limit of 0 counts as absent, so the adapter falls back to the rankLimit
                // in the stored profile for this period.
                if (0 != data.getData().getRankLimit()) {
                    mAdapter.setRankLimit(data.getData().getRankLimit());
                } else {
                    try {
                        mAdapter.setRankLimit(getCache().rankLimit);
                    } catch (ComponentException e) {
                        e.printStackTrace();
                    }
                }

                UserRankInfo info = data.getData().getInfo();
                if (null != info) {
                    // Stores the response's rank limit (0 included) and the user id under keys
                    // suffixed with mType.
                    setCache("rankLimit", data.getData().getRankLimit());
                    setCache(RANK_USER_ID, data.getData().getInfo().getUserId());

                    // A distance of exactly 0.0 is shown as "0"; any other value, such as 12.5, is
                    // shown with its decimals.
                    if (info.getDistance() == 0.0) {
                        mDistance.setText(String.valueOf((int) info.getDistance()));
                    } else {
                        mDistance.setText(String.valueOf(info.getDistance()));
                    }
                    mNick.setText(info.getNickname());
                    mRank.setText(info.getRank());
                    mRankTip.setText(info.getRankTips());

                    setImage(info.getPhoto(), mHeadImg, mHeadOption);
                    setCache(info);
                }

                // Offset 0 replaces the list and any other offset appends to it, so a refresh
                // never shows old rows mixed with new ones.
                if (mStart == 0 && mData.size() > 0) {
                    mData.clear();
                }
                data.getData().getHasNext();
                mData.addAll(data.getData().getList());

                // An empty result shows the tip with no background and calls
                // dealWithPageNoStart(0, 10); otherwise the tip gets its background and
                // dealWithPage receives this page's row count and a page size of 10.
                if (mData.size() == 0) {
                    mRankTip.setBackgroundColor(0);
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPageNoStart(0, 10);
                } else {
                    mRankTip.setBackgroundResource(R.drawable.rank_tips_bg);
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPage(data.getData().getList().size(), 10);
                }
            }

            @Override
            public void handleError(ErrorCode error) {
                mXlistview.stopLoad();
                defaultHandleError(error, mRankRequest.getErrorRes());

                // On a network error a non-empty list is passed to dealWithPage(0) and the empty
                // view is hidden; isRequestFinished is set so showMe can try again later.
                if (error == ErrorCode.NETWORK_ERROR) {
                    if (mData.size() != 0) {
                        dealWithPage(0);
                    }

                    setEmptyView(false);
                    isRequestFinished = true;
                }
            }
        }, type);
    }

    /** 初始化分享数据 */
    private void initShareContent() {
        // Each block fills its part of the share layout only when the response has that section,
        // so missing info or ride data leaves those views as they were.
        UserRankInfo info = mRankResp.getInfo();
        if (null != info) {
            setImage(info.getPhoto(), mShareHead, mHeadOption);
            mShareNick.setText(info.getNickname());
            mDayRank.setText(info.getDayRank());
            mMonthRank.setText(info.getMonthRank());
            mTotalRank.setText(info.getTotalRank());
            mShareTip.setText(info.getTip());
        }

        TodayRideData todayRideData = mRankResp.getTodayRideData();
        if (null != todayRideData) {
            mShareMile.setText(todayRideData.getDistance());
            // The mileage label is formatted with today's date from DateUtils.
            mShareMileTip.setText(getResources().getString(R.string.share_mile, DateUtils.todayDotDate()));

            mShareAvg.setText(todayRideData.getAvgSpeed());
            mShareFastest.setText(todayRideData.getMaxSpeed());
            mShareCalorie.setText(todayRideData.getCalori());
        }
    }

    /**
     * 获取数据的方法
     */
    public void fetchRank(final int type) {
        // Unlike fetchData, this goes through mCommonService with no cache table; it takes the
        // rank limit straight from the response, stores neither the rank limit nor the user id,
        // always sizes the photo with buildPhotoUrl and never sets isRequestFinished.
        switch (type) {
            case 0:
                mRankRequest = new FriendRankRequest(R.id.day_rank);
                break;

            case 1:
                mRankRequest = new FriendRankRequest(R.id.month_rank);
                break;

            case 2:
                mRankRequest = new FriendRankRequest(R.id.total_rank);
                break;
        }

        // The same offset rule as fetchData applies: 0 replaces the list and a larger value
        // appends.
        mRankRequest.setStart(mStart);

        this.mCommonService.excute(mRankRequest, new TypeToken<Data<RankResp<FriendBean>>>() {
        }, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object response) {
                handleResponse((Data<RankResp<FriendBean>>) response);
            }

            public void handleResponse(Data<RankResp<FriendBean>> data) {
                mAdapter.setRankLimit(data.getData().getRankLimit());
                UserRankInfo info = data.getData().getInfo();
                if (null != info) {
                    if (info.getDistance() == 0.0) {
                        mDistance.setText(String.valueOf((int) info.getDistance()));
                    } else {
                        mDistance.setText(String.valueOf(info.getDistance()));
                    }
                    mNick.setText(info.getNickname());
                    mRank.setText(info.getRank());
                    mRankTip.setText(info.getRankTips());

                    setImage(buildPhotoUrl(info.getPhoto(), R.dimen.head_size_rank_header), mHeadImg, mHeadOption);
                    setCache(info);
                }

                // The first page replaces the list and later pages append, as in fetchData.
                if (mStart == 0 && mData.size() > 0) {
                    mData.clear();
                }

                mData.addAll(data.getData().getList());

                // Empty and non-empty results set the tip and paging state the same way fetchData
                // does, with a page size of 10.
                if (mData.size() == 0) {
                    mRankTip.setBackgroundColor(0);
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPageNoStart(0, 10);
                } else {
                    mRankTip.setBackgroundResource(R.drawable.rank_tips_bg);
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPage(data.getData().getList().size(), 10);
                }
            }

            @Override
            public void handleError(ErrorCode error) {
                // 关闭刷新状态
                mXlistview.stopLoad();
                // Errors only stop the loading indicator and show the default message; the list
                // and isRequestFinished stay unchanged.
                defaultHandleError(error, mRankRequest.getErrorRes());
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at offset 0 and clears this period's cache table, so fetchData
        // replaces the list with fresh rows.
        mStart = 0;
        deleteCache();
        fetchData(mType);
    }

    @Override
    public void onLoadMore() {
        // The next page starts after the rows already held; with 20 rows loaded, the request asks
        // for rows from offset 20.
        mStart = mData.size();
        fetchData(mType);
    }

    @Override
    public void onClick(View v) {
        // Only forwards the button's view id, so setChangeRank must be called before a period
        // button can be pressed; the list then scrolls back to the top.
        mChangeRank.changeRank(v.getId());
        mXlistview.setSelection(0);
    }

    /** 开始分享进行转换 */
    public void beginShare() {
        // Hides the list and shows the share layout that initShareContent filled.
        mListviewLyt.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.VISIBLE);
    }

    /** 关闭分享进行转换 */
    public void shareEnd() {
        // Restores the list and hides the share layout.
        mListviewLyt.setVisibility(View.VISIBLE);
        mShareLayout.setVisibility(View.GONE);
    }
}
