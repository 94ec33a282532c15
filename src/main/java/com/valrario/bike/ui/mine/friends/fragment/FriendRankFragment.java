/*
 * Shows a paged friend ranking. initData requests rank type 0 from offset 0, while refresh and
 * load-more request type 3 with offset 0 or the current row count. Each response goes straight to
 * the base class's dealWithPage, and each failure goes to defaultHandleError with the request's
 * error resource.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.bike.R;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.mine.friends.FriendService;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.mine.friends.adapter.FriendRankAdapter;

public class FriendRankFragment extends BasePageFragment<FriendBean> implements XListView.RefreshListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.friend_rank_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		initPageView(new FriendRankAdapter(mWeakActivity.get()));
	}

	@Override
	protected void initData() {
		fetchRank(0);
	}

	/**
	 * Public entry point: the rank type comes from the caller, but the paging offset is read from
	 * mStart at call time, so mStart must be set first.
	 */
	public void fetchRank(int type) {
		final FriendRankRequest request = new FriendRankRequest();
		request.setRankType(type);
		request.setStart(mStart);
		ServiceManager.getInstance().getService(FriendService.class).fetchFriendRank(request, new UICallbackListener(this) {
			@Override
			public void handleSuccess(Object obj) {
				handlePageData((Data<PageData<FriendBean>>) obj);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
				defaultHandleError(errorCode, request.getErrorRes());
			}

			private void handlePageData(Data<PageData<FriendBean>> data) {
				dealWithPage(data);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting the offset to zero makes the request ask for the first page again.
		mStart = 0;
		fetchRank(3);
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows already in mData, so 30 rows give start 30.
		mStart = mData.size();
		fetchRank(3);
	}
}
