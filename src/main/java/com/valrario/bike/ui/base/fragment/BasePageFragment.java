/*
 * Pages list data into an XListView with an empty-state image. A subclass calls initPageView once
 * its root view exists, fills mData, and then calls one of the dealWithPage variants. Those
 * variants switch between the empty image and the list, pass paging info to the XListView and
 * refresh the adapter. mStart selects first-page handling in dealWithPage(Data).
 */
package com.valrario.bike.ui.base.fragment;

import android.view.View;
import android.widget.ImageView;

import com.valrario.bike.R;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.ui.base.adapter.DefaultAdapter;

import java.util.ArrayList;

public abstract class BasePageFragment<T> extends BaseSwipeFragment implements
		XListView.RefreshListener {
	protected View mHeader;
	protected View mFooter;
	protected DefaultAdapter<T> mAdapter;
	protected ArrayList<T> mData;
	protected XListView mXlistview;
	protected int mStart;
	protected ImageView mEmptyView;
	protected boolean mShowXListview;

	public BasePageFragment() {
		super();
		mData = new ArrayList<T>();
	}

	/**
	 * mRootView must contain R.id.listview and R.id.empty. mHeader and mFooter are attached only
	 * here, so they must be set before this call.
	 */
	protected <K extends DefaultAdapter<T>> void initPageView(K adapter) {

		mAdapter = adapter;
		mAdapter.bindData(mData);

		mXlistview = (XListView) mRootView.findViewById(R.id.listview);
		mEmptyView = (ImageView) mRootView.findViewById(R.id.empty);
		if (mHeader != null) {
			mXlistview.addHeaderView(mHeader);
		}
		if (mFooter != null) {
			mXlistview.addFooterView(mFooter);
		}
		mXlistview.setAdapter(mAdapter);
		mXlistview.setXListViewListener(this);
		mXlistview.setPullRefreshEnable(true);
		mXlistview.setPullLoadEnable(true);
	}

	/**
	 * mStart=0 表示加载首页,此时根据数据切换空视图和列表
	 *
	 * @param data
	 */
	protected void dealWithPage(Data<PageData<T>> data) {
		// 如果mStart=0,即加载首页的情况
		if (mStart == 0) {
			// On the first page a null response shows the empty image instead of the list; later
			// pages leave visibility as it is.
			if (data != null) {
				mEmptyView.setVisibility(View.GONE);
				mXlistview.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				mXlistview.setVisibility(View.GONE);
			}

			mAdapter.notifyDataSetChanged();
		}
		mXlistview.setPageData(data);
	}

	protected void dealWithPage(int pageSize, int logsPerPageLimit) {
		// With no items the list stays visible, its footer is hidden and refresh is stopped,
		// rather than the empty image being shown.
		if (mData.size() == 0) {
			mXlistview.setFooterInvisible();
			mXlistview.stopRefresh();
			mXlistview.setVisibility(View.VISIBLE);
		}
		mXlistview.setPageData(pageSize, logsPerPageLimit);
		mAdapter.notifyDataSetChanged();
	}

	protected void dealWithPage(int pageSize) {
		showEmptyView();
		mXlistview.setHasNext(pageSize);
		mAdapter.notifyDataSetChanged();
	}

	protected void dealWithPage(int pageSize, boolean isBackTop) {
		showEmptyView();
		mXlistview.setHasNext(pageSize);
		mAdapter.notifyDataSetChanged();
		if (isBackTop) {
			// List positions count header views, so position 0 is mHeader when one was added,
			// otherwise the first item.
			mXlistview.setSelection(0);
		}
	}

	protected void dealWithPageNoEmptyView(int pageSize) {
		mXlistview.setHasNext(pageSize);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Chooses by mData size alone: any item shows the list, none shows the empty image.
	 */
	private void showEmptyView() {
		if (mData.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mXlistview.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mXlistview.setVisibility(View.GONE);
		}
	}

	public void setEmptyView(boolean showEmpty) {
		if (showEmpty) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mXlistview.setVisibility(View.VISIBLE);
		}

	}

	protected void dealWithPageNoStart(int pageSize, int logsPerPageLimit) {
		if (mXlistview == null) {
			// initPageView has not run yet, so there is no list to update.
		} else if (mData.size() == 0) {
			mXlistview.setFooterInvisible();
			mXlistview.stopLoadMore();
			mXlistview.stopRefresh();
		} else {
			mXlistview.setPageData(pageSize, logsPerPageLimit);
			mXlistview.setVisibility(View.VISIBLE);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
