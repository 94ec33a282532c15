/*
 * Shows a paged list of either the user's favorites or their wishlist, chosen by the "type"
 * argument. Each request starts at the offset mStart. A refresh resets the offset to 0 and
 * replaces the rows; load-more uses the current row count as the offset and appends. Tapping a
 * news or activity row opens its detail screen.
 */
package com.valrario.bike.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.mine.FavoriteListRequest;
import com.valrario.bike.transport.http.model.request.mine.WishListRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.Favorite;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.home.ActivityDetailActivity;
import com.valrario.bike.ui.home.NewsDetailActivity;

import java.util.List;

/***
 * 我的收藏fragment
 * */
public class CollectFragment extends BasePageFragment<Favorite> implements AdapterView.OnItemClickListener {

	/**
	 * The value "collect" selects favorites. Any other value selects the wishlist. It must be
	 * present in the arguments before initData runs.
	 */
	private String mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uMengEvent("mine_favorite");
		mRootView = inflater.inflate(R.layout.collect_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		// The list view and its adapter are set up by the base page fragment, which then provides
		// mXlistview.
		initPageView(new CollectAdapter(mWeakActivity.get()));
		mXlistview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		mType = (String) getArguments().get("type");
		if (mType.equals("collect")) {
			fetchCollect();
		} else {
			fetchWishlist();
		}
	}

	private void fetchWishlist() {
		final WishListRequest request = new WishListRequest();
		request.setStart(mStart);
		// The TypeToken tells the service which generic type to parse the response into. The cast
		// in handleSuccess relies on it.
		mCommonService.excute(request, new TypeToken<Data<ArrayData<Favorite>>>() {
		}, new UICallbackListener(mWeakFragment.get()) {

			@Override
			public void handleSuccess(Object data) {
				handleData((Data<ArrayData<Favorite>>) data);
			}

			public void handleData(Data<ArrayData<Favorite>> data) {
				List<Favorite> list = data.getData().getList();
				// hasNext is passed to dealWithPage, which decides whether more pages can be
				// loaded.
				int hasNext = data.getData().getHasNext();
				// The list is replaced on a refresh (mStart 0). An empty refresh result clears
				// the old rows.
				if (mStart == 0) {
					mData.clear();
				}
				// A null or empty page adds no rows.
				if (list != null && list.size() > 0) {
					mData.addAll(list);
				}
				dealWithPage(hasNext);
			};

			@Override
			public void handleError(ErrorCode errorCode) {
				// The list's loading state is stopped on error, and the rows already shown are
				// kept.
				mXlistview.stopLoad();
				defaultHandleError(errorCode, request.getErrorRes());
			}
		});
	}

	private void fetchCollect() {
		// Same flow as fetchWishlist, but with a favorites request.
		final FavoriteListRequest request = new FavoriteListRequest();
		request.setStart(mStart);
		mCommonService.excute(request, new TypeToken<Data<ArrayData<Favorite>>>() {
		}, new UICallbackListener(mWeakFragment.get()) {

			@Override
			public void handleSuccess(Object data) {
				handleData((Data<ArrayData<Favorite>>) data);
			}

			public void handleData(Data<ArrayData<Favorite>> data) {
				List<Favorite> list = data.getData().getList();
				int hasNext = data.getData().getHasNext();
				// Same rule as the wishlist: offset 0 replaces the rows, and any other offset
				// appends.
				if (mStart == 0) {
					mData.clear();
				}
				if (list != null && list.size() > 0) {
					mData.addAll(list);
				}
				dealWithPage(hasNext);
			};

			@Override
			public void handleError(ErrorCode errorCode) {
				mXlistview.stopLoad();
				defaultHandleError(errorCode, request.getErrorRes());
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh always requests from the first item.
		mStart = 0;
		if (mType.equals("collect")) {
			fetchCollect();
		} else {
			fetchWishlist();
		}
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows already loaded. For example, with 20 rows the
		// request uses start 20.
		mStart = mData.size();
		if (mType.equals("collect")) {
			fetchCollect();
		} else {
			fetchWishlist();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position counts the list's header views, so they are subtracted. For example,
		// with 1 header, position 3 maps to mData index 2.
		Favorite item = mData.get(position - mXlistview.getHeaderViewsCount());
		// A row with an empty item type opens nothing.
		if (!TextUtils.isEmpty(item.getItem())) {
			Intent intent = new Intent();
			int itemId = item.getItemId();
			// The item id is sent under a different extra key for each detail screen, along with
			// the cover picture.
			if (item.getItem().equals(BusinessType.NEWS.getDesc())) {
				intent.setClass(mWeakActivity.get(), NewsDetailActivity.class);
				intent.putExtra("news_id", itemId);
				intent.putExtra("news_cover", item.getCoverPic());
			} else if (item.getItem().equals(BusinessType.ACTIVITY.getDesc())) {
				intent.setClass(mWeakActivity.get(), ActivityDetailActivity.class);
				intent.putExtra("activity_id", itemId);
				intent.putExtra("cover_pic", item.getCoverPic());
			} else {
				return;
			}
			// An item type that is neither news nor activity opens no screen.
			startActivityFromFragment(intent);
		}
	}
}
