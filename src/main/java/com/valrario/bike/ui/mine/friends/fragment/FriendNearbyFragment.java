/*
 * Lists riders near the device's current location in a paged list, and opens a rider's profile
 * when a row is tapped. Every load (initial, refresh or load-more) first asks LocationService for
 * a fix. Its callback sends the coordinates and the current offset mStart to FriendService. The
 * success handler clears mData when the offset is zero, or appends to it otherwise, and then
 * passes the response to dealWithPage.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrario.bike.R;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.location.LocationService;
import com.valrario.bike.service.mine.friends.FriendService;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendNearbyRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.mine.UserInfoActivity;
import com.valrario.bike.ui.mine.friends.adapter.FriendNearbyAdapter;

public class FriendNearbyFragment extends BasePageFragment<FriendBean> implements XListView.RefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Created once in initData, and its success callback calls fetchFriend, so the later
	 * fetchLocation calls from refresh and load-more reuse the same callback.
	 */
	private LocationService mLoc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.friend_nearby_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		initPageView(new FriendNearbyAdapter(mWeakActivity.get()));
		mXlistview.setOnItemClickListener(this);
	}

	/** A row opens that rider's page, where the rider can be followed (as a ranking row does). */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mWeakActivity.get(), UserInfoActivity.class);
		// Positions count the list's header rows, so the header count is subtracted: with one
		// header, a tap at position 1 reads mData index 0.
		intent.putExtra("userId", mData.get(position - mXlistview.getHeaderViewsCount()).getUserId());
		mWeakActivity.get().startActivity(intent);
	}

	@Override
	protected void initData() {
		mLoc = new LocationService(mWeakActivity.get(), new LocationService.ILocSucCallBack() {
			@Override
			public void locSuccess(double[] location) {
				fetchFriend(location);
			}
		});
		mLoc.fetchLocation();
	}

	private void fetchFriend(double[] location) {
		FriendNearbyRequest request = new FriendNearbyRequest();
		// Index 0 of the fix is sent as longitude and index 1 as latitude.
		request.setLng(String.valueOf(location[0]));
		request.setLat(String.valueOf(location[1]));
		request.setStart(mStart);
		ServiceManager.getInstance().getService(FriendService.class).fetchNearbyFriend(request, new UICallbackListener(this) {
			@Override
			public void handleSuccess(Object obj) {
				handlePageData((Data<PageData<FriendBean>>) obj);
			}

			@Override
			public void handleError(ErrorCode errorCode) {
			}

			private void handlePageData(Data<PageData<FriendBean>> data) {
				// Offset zero means a first page, so the old rows are dropped; any other offset
				// appends after them.
				if (mStart == 0) {
					mData.clear();
				}
				mData.addAll(data.getData().getList());
				dealWithPage(data);
			}
		});
	}

	@Override
	public void onRefresh() {
		// The offset is reset and a new location fix requests the first page again.
		mStart = 0;
		mLoc.fetchLocation();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows already held, so 20 loaded rows give offset 20; a
		// fresh location fix is taken before the request is sent.
		mStart = mData.size();
		mLoc.fetchLocation();
	}
}
