/*
 * Shows the user's own ranking in a header above a paged list of friend ranks. initData first
 * fills the header from the profile cached by ProfileDetailDao, then fetchRank requests the page
 * starting at mStart. A successful reply updates the header, caches the new info and merges its
 * rows into mData. onRefresh restarts from offset 0 and onLoadMore continues from the current row
 * count, so paging is offset based. A scroll listener switches the title bar background once the
 * list leaves its top.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.persistence.db.rank.TodayRankEntityAdapter;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.mine.RankResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.transport.http.model.response.mine.friends.UserRankInfo;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.mine.friends.adapter.FriendRankAdapter;

@Deprecated
public class TodayRankFragment extends BasePageFragment<FriendBean> implements
        XListView.RefreshListener {

    private TextView mDistance;
    private ImageView mHeadImg;
    private TextView mNick;
    private TextView mRank;
    private TextView mRankTip;
    private FriendRankAdapter mAdapter;
    /**
     * Obtained lazily through getInstance on first use by getCache or setCache.
     */
    private ProfileDetailDao mProfileDetailDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.today_rank_layout_fragment, container, false);

        // Inflated with a null parent, so the inflater does not apply the layout parameters on the
        // header's root.
        mHeader = inflater.inflate(R.layout.rank_page_header, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        // Set once, at view setup, from whatever blurred bitmap AppState holds at that moment.
        ImageView imageView = (ImageView) mRootView.findViewById(R.id.image_bg);
        imageView.setImageBitmap(AppState.getBlurBitmap());
        mDistance = (TextView) mHeader.findViewById(R.id.distance_textview);
        mHeadImg = (ImageView) mHeader.findViewById(R.id.head_imageview);
        mNick = (TextView) mHeader.findViewById(R.id.nick_textview);
        mRank = (TextView) mHeader.findViewById(R.id.rank_textview);
        mRankTip = (TextView) mHeader.findViewById(R.id.tips_textview);

        mAdapter = new FriendRankAdapter(mWeakActivity.get());
        initPageView(mAdapter);
        mXlistview.setFooterBg(R.drawable.footer_shape);

        mXlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first child's top is 0 or more while the list sits at its top, and it counts
                // as 0 when there are no children. Once the first row scrolls up, its top turns
                // negative and the bar switches to a solid colour.
                View c = ((XListView) view).getChildAt(0);
                int top = c == null ? 0 : c.getTop();
                if (top >= 0) {
                    mTopTitleView.setBackgroundResource(R.drawable.bar_bg);
                } else {
                    mTopTitleView.setBackgroundColor(mWeakActivity.get().getResources().getColor(R.color.dialog_option_color));
                }
            }
        });
    }

    @Override
    protected void initData() {
        setLayoutValue();
        fetchRank();
    }


    /**
     * Propagates ComponentException from the DAO; setLayoutValue catches it.
     */
    private ProfileDetail getCache() throws ComponentException {

        if (mProfileDetailDao == null) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }

        return mProfileDetailDao.getUserData();
    }

    private void setCache(UserRankInfo info) {
        if (mProfileDetailDao == null) {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        mProfileDetailDao.dataSave(info);
    }

    /**
     * The avatar here is built from AppState.photoUrl, not from a photo field of the cached
     * profile.
     */
    private void setLayoutValue() {
        // If the cache read fails, the stack trace is printed and the header keeps its layout
        // defaults.
        try {
            ProfileDetail detail = getCache();
            mDistance.setText(detail.rankdistance);
            mNick.setText(detail.nickname);
            mRank.setText(detail.rank);

            setImage(buildPhotoUrl(AppState.photoUrl, R.dimen.head_size_rank_header), mHeadImg, mHeadOption);
        } catch (ComponentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors fetchRank but goes through mCacheService.fetchCacheDataOnNoNetwork, which takes a
     * TodayRankEntityAdapter and a TodayRankCacheListener alongside the UI callback.
     */
    private void fetchData() {
        final FriendRankRequest request = new FriendRankRequest();
        request.setStart(mStart);
        mCacheService.fetchCacheDataOnNoNetwork(request, new TodayRankEntityAdapter(),
                new TypeToken<Data<RankResp<FriendBean>>>() {
                }, new TodayRankCacheListener(this, mCacheService), new UICallbackListener(getActivity()) {
                    @Override
                    public void handleSuccess(Object result) {
                        handleData((Data<RankResp<FriendBean>>) result);
                    }

                    public void handleData(Data<RankResp<FriendBean>> data) {
                        // A null info leaves the header unchanged and skips caching, while the
                        // rows are still merged.
                        UserRankInfo info = data.getData().getInfo();
                        if (info != null) {
                            if (info.getDistance() == 0) {
                                mDistance.setText(String.valueOf((int) info.getDistance()));
                            } else {
                                mDistance.setText(String.valueOf(info.getDistance()));
                            }
                            mNick.setText(info.getNickname());
                            mRank.setText(String.valueOf(info.getRank()));

                            mRankTip.setText(info.getRankTips());

                            setImage(buildPhotoUrl(info.getPhoto(), R.dimen.head_size_rank_header), mHeadImg, mHeadOption);
                            setCache(data.getData().getInfo());
                        }
                        // A reply for offset 0 replaces the list; replies for later offsets append
                        // to it.
                        if (mStart == 0 && mData.size() > 0) {
                            mData.clear();
                        }
                        mData.addAll(data.getData().getList());

                        if (mData.size() == 0) {

                            // With no rows, the tip shows on a transparent background (colour 0)
                            // and paging is told that nothing was loaded.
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
                        defaultHandleError(error, request.getErrorRes());
                    }
                });
    }

    public void fetchRank() {
        final FriendRankRequest request = new FriendRankRequest();
        request.setStart(mStart);
        mCommonService.excute(request, new TypeToken<Data<RankResp<FriendBean>>>() {
        }, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object result) {
                handleData((Data<RankResp<FriendBean>>) result);
            }

            public void handleData(Data<RankResp<FriendBean>> data) {
                // Passes the rank limit from the reply on to the adapter before any rows are
                // added.
                mAdapter.setRankLimit(data.getData().getRankLimit());
                UserRankInfo info = data.getData().getInfo();

                if (info != null) {
                    // A distance of exactly 0 is printed through an int cast, so it reads 0 rather
                    // than a decimal form such as 0.0.
                    if (info.getDistance() == 0) {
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
                if (mStart == 0 && mData.size() > 0) {
                    mData.clear();
                }
                mData.addAll(data.getData().getList());
                // mData, not the reply, decides the empty case, so an empty later page still
                // counts as loaded rows.
                if (mData.size() == 0) {

                    mRankTip.setBackgroundColor(0);
                    mRankTip.setVisibility(View.VISIBLE);
                    dealWithPageNoStart(0, 10);
                } else {
                    mRankTip.setBackgroundResource(R.drawable.rank_tips_bg);
                    mRankTip.setVisibility(View.VISIBLE);
                    // Passes the row count of this reply, not the total in mData, with 10 as the
                    // second argument.
                    dealWithPage(data.getData().getList().size(), 10);
                }
            }

            @Override
            public void handleError(ErrorCode error) {
                // Stops the list's loading state before the shared error handling, which uses this
                // request's error resource.
                mXlistview.stopLoad();
                defaultHandleError(error, request.getErrorRes());
            }
        });
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the next reply replace mData.
        mStart = 0;
        fetchRank();
    }

    @Override
    public void onLoadMore() {
        // The next offset is the number of rows already held; for example, after 20 rows the next
        // request starts at 20.
        mStart = mData.size();
        fetchRank();
    }

}
