/*
 * Shows a deprecated ranking screen with day, week and month tabs above a paged list of riders,
 * plus a header with the user's own distance, nickname, rank, tip and photo. The checked tab id
 * drives both the request and an in-memory cache kept per tab. A success updates the header,
 * replaces or extends mData, stores the user's rank info through ProfileDetailDao when a nickname
 * is present, and snapshots the page. A network error replays that snapshot instead. The header is
 * first filled from the stored profile, and scrolling switches the title bar background.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.component.view.listview.XListView;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 该类已废弃
 */
@Deprecated
public class RankFragment extends BasePageFragment<FriendBean> implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRbDayRank, mRbWeekRank, mRbMonthRank;
	private TextView mDistance;
	private ImageView mHeadImg;
	private TextView mNick;
	private TextView mRank;
	private TextView mRankTip;
	/**
	 * Id of the checked tab's radio button; it is sent as the request's rank type and keys the
	 * per-tab page cache, and it starts on the day tab.
	 */
	private int mRankIndexId;
	private FrameLayout mFragmentsContent;
	private String CacheTag = "cache_tag";
	/**
	 * In-memory snapshot of each tab's last successful page, read back when a request fails with a
	 * network error.
	 */
	private RankPageCache mRankCacheModel;
	private ProfileDetailDao mProfileDetailDao;
	@Deprecated
	private HashMap<Integer, FriendRankState> mRankInfoStruct;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.today_rank_layout_fragment, container, false);
		// The header holds the user's own rank block and the tab buttons, so initView looks those
		// views up in it rather than in mRootView.
		mHeader = inflater.inflate(R.layout.rank_page_header_new, null);
		Log.e("tag", "RankFragment");
		return mRootView;
	}

	@Override
	protected void initView() {
		((ImageView) mRootView.findViewById(R.id.image_bg)).setImageBitmap(AppState.getBackgroundBitmap());
		mFragmentsContent = (FrameLayout) mHeader.findViewById(R.id.fragments_content);

		mRadioGroup = (RadioGroup) mHeader.findViewById(R.id.radio_grounp);
		mDistance = (TextView) mHeader.findViewById(R.id.distance_textview);
		mHeadImg = (ImageView) mHeader.findViewById(R.id.head_imageview);
		mNick = (TextView) mHeader.findViewById(R.id.nick_textview);
		mRank = (TextView) mHeader.findViewById(R.id.rank_textview);
		mRankTip = (TextView) mHeader.findViewById(R.id.tips_textview);

		mRbDayRank = (RadioButton) mHeader.findViewById(R.id.day_rank);
		mRbWeekRank = (RadioButton) mHeader.findViewById(R.id.week_rank);
		mRbMonthRank = (RadioButton) mHeader.findViewById(R.id.month_rank);
		initPageView(new FriendRankAdapter(mWeakActivity.get()));

		mRadioGroup.setOnCheckedChangeListener(this);

		mXlistview.setFooterBg(R.drawable.footer_shape);
		mXlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// The top of the first visible child gives the scroll position. A top of zero or
				// above, or no child at all, keeps the bar_bg drawable on the title bar; a
				// negative top, such as -15 after scrolling, switches it to a solid color.
				XListView listView = (XListView) absListView;
				View c = listView.getChildAt(0);
				int scrollY = 0;
				if (c != null) {
					scrollY = c.getTop();
				}
				if (scrollY >= 0) {
					mTopTitleView.setBackgroundResource(R.drawable.bar_bg);
				} else {
					mTopTitleView.setBackgroundColor(mWeakActivity.get().getResources().getColor(R.color.dialog_option_color));
				}

			}
		});
	}

	@Override
	protected void initData() {
		// The cache is created before fetchRank because both result handlers read or write it.
		mRankInfoStruct = new HashMap<>();
		mRankCacheModel = new RankPageCache();
		mRankIndexId = R.id.day_rank;// 默认今日排行
		// Fills the header from the stored profile first, so it shows values before the network
		// answers.
		setLayoutValue();
		fetchRank();
	}

	private void setLayoutValue() {
		// If the stored profile cannot be read, the exception is printed and the header keeps its
		// current text.
		try {
			ProfileDetail profileDetail = getLocalCache();
			mDistance.setText(profileDetail.rankdistance);
			mNick.setText(profileDetail.nickname);
			mRank.setText(profileDetail.rank);
			mRankTip.setText(String.valueOf(profileDetail.rankTips));
			setImage(buildPhotoUrl(AppState.photoUrl, R.dimen.head_size_rank_header), mHeadImg, mHeadOption);
		} catch (ComponentException e) {
			e.printStackTrace();
		}
	}

	private ProfileDetail getLocalCache() throws ComponentException {
		// The DAO is fetched lazily and shared with setCache.
		if (mProfileDetailDao == null) {
			mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
		}
		return mProfileDetailDao.getUserData();
	}

	private void setCache(UserRankInfo userRankInfo) {
		if (mProfileDetailDao == null) {
			mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
		}
		mProfileDetailDao.dataSave(userRankInfo);
	}

	private void setLayout(UserRankInfo userRankInfo, ArrayList<FriendBean> items) {
		if (userRankInfo != null) {
			// A zero distance is cast to int so it reads 0 rather than 0.0; other values, such as
			// 12.5, print as they are.
			if (userRankInfo.getDistance() == 0) {
				mDistance.setText(String.valueOf((int) userRankInfo.getDistance()));
			} else {
				mDistance.setText(String.valueOf(userRankInfo.getDistance()));
			}

			// With no nickname the header falls back to the stored profile; otherwise the server
			// values are shown and saved for later offline display.
			if (userRankInfo.getNickname() == null) {
				setLayoutValue();
			} else {
				mNick.setText(userRankInfo.getNickname());
				mRank.setText(userRankInfo.getRank());
				mRankTip.setText(userRankInfo.getRankTips());
				setImage(buildPhotoUrl(userRankInfo.getPhoto(), R.dimen.head_size_rank_header), mHeadImg, mHeadOption);
				setCache(userRankInfo);
			}
		}

		// Offset zero replaces the list, and a later page is appended to what is already shown.
		if (mStart == 0) {
			if (mData.size() > 0) {
				mData.clear();
			}
		}
		mData.addAll(items);
		// An empty list gets a transparent tip and dealWithPageNoStart; otherwise the tip gets its
		// styled background and dealWithPage receives this page's item count.
		if (mData.size() == 0) {
			mRankTip.setBackgroundColor(Color.TRANSPARENT);
			mRankTip.setVisibility(View.VISIBLE);
			dealWithPageNoStart(0, 10);
		} else {
			mRankTip.setBackgroundResource(R.drawable.rank_tips_bg);
			mRankTip.setVisibility(View.VISIBLE);
			dealWithPage(items.size(), 10);
		}
	}

	public void getMemoryCache() {
		FriendRankState rankInfoStruct = mRankCacheModel.getPage(mRankIndexId);
		if (mStart < rankInfoStruct.rank) {
		}
	}

	public void fetchRank() {
		// The request is built from the checked tab id and the current offset, and the TypeToken
		// tells excute to parse the reply as Data of RankResp of FriendBean.
		final FriendRankRequest request = new FriendRankRequest(mRankIndexId);
		request.setStart(mStart);
		mCommonService.excute(request, new TypeToken<Data<RankResp<FriendBean>>>() {
		}, new UICallbackListener(mWeakFragment.get()) {
			@Override
			public void handleSuccess(Object obj) {
				handlePageData((Data<RankResp<FriendBean>>) obj);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				defaultHandleError(errorCode, request.getErrorRes());
				// Only on a network error, the cached snapshot for this tab and offset is rendered
				// through setLayout as if it came from the server.
				if (errorCode == ErrorCode.NETWORK_ERROR) {
					// 取缓存
					FriendRankState pageCache = mRankCacheModel.getPage(mRankIndexId);
					ArrayList<FriendBean> data = mRankCacheModel.getItems(mRankIndexId, mStart);
					setLayout(pageCache.userRankInfo, data);
				}
			}

			private void handlePageData(Data<RankResp<FriendBean>> data) {
				// setLayout runs first, so mData already holds the merged list when the snapshot
				// is built and stored under the current tab id.
				setLayout(data.getData().getInfo(), data.getData().getList());// 设置个人排行
				FriendRankState rankInfoStruct = new FriendRankState();
				rankInfoStruct.setRankData(data.getData().getInfo(), mData, mStart);
				mRankCacheModel.putPage(mRankIndexId, rankInfoStruct);
			}
		});
	}

	@Override
	public void onRefresh() {
		mStart = 0;
		fetchRank();
	}

	@Override
	public void onLoadMore() {
		// The next page starts at the count of rows held, so 10 rows give offset 10.
		mStart = mData.size();
		fetchRank();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
		// Switching tabs resets paging and empties the list before the new tab's first page is
		// requested.
		mStart = 0;
		mData.clear();
		mRankIndexId = group.getCheckedRadioButtonId();
		fetchRank();
		// The checked button gets the dark drawable and the others get grey ones; the left, middle
		// and right radii keep the three buttons looking like one segmented control.
		switch (group.getCheckedRadioButtonId()) {
			case R.id.day_rank:
				mRbDayRank.setBackgroundResource(R.drawable.block_darkbg_left_radius);
				mRbWeekRank.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
				mRbMonthRank.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
				break;
			case R.id.week_rank:
				mRbDayRank.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
				mRbWeekRank.setBackgroundResource(R.drawable.block_darkbg_no_radius);
				mRbMonthRank.setBackgroundResource(R.drawable.button_grey_bg_right_radius);
				break;
			case R.id.month_rank:
				mRbDayRank.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
				mRbWeekRank.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
				mRbMonthRank.setBackgroundResource(R.drawable.block_darkbg_right_radius);
				break;
		}
	}

}
