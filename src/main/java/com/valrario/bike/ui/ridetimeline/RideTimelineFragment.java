/*
 * Shows a paged timeline of ride records, with a header of recommended riders that can be
 * followed. initView wires the title buttons (invite friends, publish a record) and the list
 * adapter. initData and onRefresh fetch from offset 0, onLoadMore fetches from the number of
 * records already held, and fetchRecord's callback fills the shared mData and then hands the
 * server's hasNext flag to dealWithPage. A successful publish result triggers a refresh, tapping a
 * follow button sends a follow request and restyles that button on success, and tapping a record
 * row opens its detail screen.
 */
package com.valrario.bike.ui.ridetimeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.ridetimeline.FriendFollowAddReq;
import com.valrario.bike.transport.http.model.request.ridetimeline.RecordTimeLineReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.ridetimeline.Record;
import com.valrario.bike.transport.http.model.response.ridetimeline.RecordTimelineResp;
import com.valrario.bike.transport.http.model.response.ridetimeline.RiderReconmmend;
import com.valrario.bike.ui.base.fragment.BasePageFragment;

import java.util.ArrayList;
import java.util.List;

public class RideTimelineFragment extends BasePageFragment<Record> implements
		OnClickListener, OnItemClickListener {

	/**
	 * Intent extra key under which onItemClick passes the tapped record's id to the detail
	 * activity.
	 */
	public static final String RECORD_ID = "record_id";
	/**
	 * Request code for the publish screen; onActivityResult refreshes only when this code comes
	 * back with RESULT_OK.
	 */
	public static final int PUBLISH_RECORD = 0;

	private View mTopLayout;
	private LinearLayout mRecoLayout;

	/**
	 * Inflated once in onCreateView, then attached to the list by initHeader on the first
	 * successful fetch.
	 */
	private View mRecommendHeader;

	/**
	 * Set after the header is attached, so later fetches neither add it again nor rebuild the
	 * recommendations.
	 */
	private boolean mIsAddHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(
				R.layout.ride_timeline_layout_fragment, null);

		// Inflated without a parent so it can later be added to the list as a header view.
		mRecommendHeader = inflater.inflate(R.layout.rider_timeline_recommend,
				null);

		return mRootView;
	}

	@Override
	protected void initView() {
		mTopTitleView.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mWeakActivity.get(),
						InviteFriendActivity.class);
				startActivity(intent);
			}
		});

		mTopTitleView.setRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mWeakActivity.get(),
						PublishRecordActivity.class);
				// Launched for a result so that a successful publish reloads the timeline from the
				// start.
				startActivityFromFragmentForResult(intent, PUBLISH_RECORD);
			}
		});

		mTopTitleView.setCenterOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		initPageView(new RecordAdapter(mWeakActivity.get()));

		mXlistview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// The first load is a refresh, so it starts at offset 0.
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PUBLISH_RECORD && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	private void fetchRecord() {
		final RecordTimeLineReq req = new RecordTimeLineReq();
		// mStart is the paging offset: 0 on refresh, and the count of records already held on load
		// more.
		req.setStart(mStart);

		mCommonService.excute(req,
				new TypeToken<Data<RecordTimelineResp>>() {
				}, new UICallbackListener(mWeakActivity.get()) {

					@SuppressWarnings("unchecked")
					@Override
					public void handleSuccess(Object obj) {
						fetchSuccess((Data<RecordTimelineResp>) obj);
					}

					public void fetchSuccess(Data<RecordTimelineResp> data) {
						RecordTimelineResp timelineResp = data.getData();

						// If the response carries no data payload, nothing changes, including the
						// paging state.
						if (timelineResp != null) {
							ArrayList<RiderReconmmend> recommends = timelineResp
									.getRecommends();
							// Every page passes its recommendations, but only the first successful
							// fetch builds the header from them.
							initHeader(recommends);

							List<Record> list = timelineResp.getList();
							// A refresh clears mData even for an empty or null page; dealWithPage
							// still runs so paging state is updated.
							if (mStart == 0) {
								mData.clear();
							}
							if (list != null && list.size() > 0) {
								mData.addAll(list);
							}

							dealWithPage(timelineResp.getHasNext());
						}
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						// Ends the list's loading state here because the success path, which calls
						// dealWithPage, is not reached.
						mXlistview.stopLoad();
						defaultHandleError(errorCode, req.getErrorRes());
					}
				});
	}

	/**
	 * Adds the header at most once. When there are no recommendations, the header is still added
	 * but its top section is hidden.
	 */
	private void initHeader(List<RiderReconmmend> recommends) {
		if (!mIsAddHeader) {
			mTopLayout = (View) mRecommendHeader.findViewById(R.id.top_layout);
			mXlistview.addHeaderView(mRecommendHeader);

			if (recommends != null && recommends.size() > 0) {
				initRecommend(recommends);
			} else {
				mTopLayout.setVisibility(View.GONE);
			}

			mIsAddHeader = true;
		}
	}

	/**
	 * Builds one vertical column per recommended rider, holding an avatar, the nickname and a
	 * follow button. Each column is inserted into recommend_layout at index i, so a column's child
	 * index matches the list position that focus later receives.
	 */
	private void initRecommend(List<RiderReconmmend> datas) {
		mRecoLayout = (LinearLayout) mRecommendHeader
				.findViewById(R.id.recommend_layout);

		for (int i = 0; i < datas.size(); i++) {
			final RiderReconmmend recommend = datas.get(i);

			LinearLayout childLayout = new LinearLayout(mWeakActivity.get());
			// Child layouts take ids 0 to n-1; the follow buttons use the offset ids set below,
			// which keeps the two sets apart.
			childLayout.setId(i);
			childLayout.setTag(datas.get(i));
			childLayout.setOrientation(LinearLayout.VERTICAL);
			childLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

			ImageView imageView = new ImageView(mWeakActivity.get());
			setImage(recommend.getPhoto(), imageView, mHeadOption);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mWeakActivity.get(),
							" jump to " + recommend.getNickname() + " page",
							Toast.LENGTH_SHORT).show();
				}
			});

			LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(
							R.dimen.head_size_recommend), getResources()
							.getDimensionPixelSize(R.dimen.head_size_recommend));

			childLayout.addView(imageView, headParams);

			TextView nameView = new TextView(mWeakActivity.get());
			nameView.setTextColor(Color.argb(255, 36, 38, 40));
			// The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
			// scaling it a second time.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.medium_small_text_size));
			nameView.setText(recommend.getNickname());

			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			nameParams.setMargins(0, getResources().getDimensionPixelSize(
					R.dimen.recommend_name_margin), 0, 0);

			childLayout.addView(nameView, nameParams);

			final TextView focusView = new TextView(mWeakActivity.get());
			// offset id so the follow button can be found again by position
			focusView.setId(i + 10000);
			focusView.setTextColor(Color.argb(255, 73, 77, 81));
			focusView.setGravity(Gravity.CENTER);

			focusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.lock_text_size));
			focusView.setText(getResources().getString(R.string.focus));

			focusView.setBackgroundResource(R.drawable.focus_bg);
			// Copied into a final local so the click listener knows which column to restyle.
			final int index = i;
			focusView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					focus(recommend, index);
				}
			});

			LinearLayout.LayoutParams focusParams = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.focus_width),
					getResources().getDimensionPixelSize(R.dimen.focus_height));

			focusParams.setMargins(0, getResources().getDimensionPixelSize(
					R.dimen.recommend_focus_margin), 0, 0);

			childLayout.addView(focusView, focusParams);

			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			childParams.setMargins(getResources().getDimensionPixelSize(
					R.dimen.live_layout_margin), 0, getResources()
					.getDimensionPixelSize(R.dimen.live_layout_margin), 0);

			// Inserting at index i keeps the columns in the same order as the recommendation list.
			mRecoLayout.addView(childLayout, i, childParams);
		}
	}

	/**
	 * Sends a follow request with the rider's user id. On success it takes the column at position
	 * in mRecoLayout, finds its button by id position + 10000 (for example, position 2 gives
	 * 10002), and switches it to the followed background, grey text and followed label. On failure
	 * the button is left as it was.
	 */
	private void focus(RiderReconmmend recommend, final int position) {
		FriendFollowAddReq friendFollowAddReq = new FriendFollowAddReq();
		friendFollowAddReq.setFriendId(recommend.getUserId());

		final FriendFollowAddReq req = friendFollowAddReq;

		mCommonService.excute(req, new TypeToken<SimpleData>() {
		}, new UICallbackListener(mWeakActivity.get()) {

			@Override
			public void handleSuccess(Object obj) {
				focusSuccess((SimpleData) obj);
			}

			public void focusSuccess(SimpleData data) {
				LinearLayout childLayout = (LinearLayout) mRecoLayout
						.getChildAt(position);

				TextView focusView = (TextView) childLayout
						.findViewById(position + 10000);
				focusView.setBackground(getResources().getDrawable(
						R.drawable.focused_bg));
				focusView.setTextColor(Color.argb(255, 208, 211, 213));
				focusView.setText(getResources().getString(R.string.focused));
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				defaultHandleError(errorCode, req.getErrorRes());
			}
		});
	}

	@Override
	public void onRefresh() {
		// With the offset reset to 0, fetchRecord's callback clears mData before it adds the new
		// page.
		mStart = 0;
		fetchRecord();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the records already loaded; for example, 20 held records give
		// a start of 20.
		mStart = mData.size();
		fetchRecord();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows count toward position, so with one header the first record sits at position
		// 1 and maps to index 0.
		int adjustedPosition = position - mXlistview.getHeaderViewsCount();
		// header and footer rows have no record behind them
		if (adjustedPosition < 0 || adjustedPosition >= mData.size()) {
			return;
		}

		Record record = mData.get(adjustedPosition);

		Intent intent = new Intent(mWeakActivity.get(),
				RecordDetailActivity.class);
		intent.putExtra(RECORD_ID, record.getRecordId());
		startActivity(intent);
	}
}
