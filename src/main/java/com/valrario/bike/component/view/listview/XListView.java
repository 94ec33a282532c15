package com.valrario.bike.component.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;

/**
 * ListView with pull-down refresh and load-more. Pulling the list down past the header height
 * and releasing calls onRefresh(); scrolling to the footer while more pages exist calls
 * onLoadMore(). The caller ends either with stopRefresh()/stopLoadMore()/stopLoad(), or by
 * handing over the page result (setPageData, setHasNext), which also decides whether more pages
 * can be loaded.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance is divided by this, so the header follows the finger at a slower pace. */
	private static final float PULL_RATIO = 1.8f;

	private RefreshListener mListener;
	private OnScrollListener mScrollListener;

	private FrameLayout mHeaderView;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mPullRefreshEnable = true;
	private boolean mRefreshing;

	private FrameLayout mFooterView;
	private ProgressBar mFooterProgress;
	private boolean mFooterAdded;
	private boolean mPullLoadEnable;
	private boolean mLoading;

	private boolean mInScrollView;
	private float mLastY = -1;
	private float mDownY;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mHeaderView = new FrameLayout(context);
		mHeaderProgress = new ProgressBar(context);
		mHeaderView.addView(mHeaderProgress, new FrameLayout.LayoutParams(mHeaderHeight / 2, mHeaderHeight / 2,
				Gravity.CENTER));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderProgress.setVisibility(GONE);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new FrameLayout(context);
		mFooterProgress = new ProgressBar(context);
		mFooterView.addView(mFooterProgress, new FrameLayout.LayoutParams(mHeaderHeight / 2, mHeaderHeight / 2,
				Gravity.CENTER));
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mFooterProgress.setVisibility(GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after any footers the caller added.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(RefreshListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// A list row keeps its height even when GONE, so the footer is shrunk to 0 instead.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mFooterView.getLayoutParams();
		params.height = enable ? mHeaderHeight : 0;
		mFooterView.setLayoutParams(params);
		mFooterProgress.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * Hides the footer; load-more stays off until setPullLoadEnable or a page result turns it on.
	 */
	public void setFooterInvisible() {
		setPullLoadEnable(false);
	}

	public void setFooterBg(int drawableRes) {
		mFooterView.setBackgroundResource(drawableRes);
	}

	/**
	 * Inside a ScrollView the list measures all its rows, so the ScrollView does the scrolling.
	 */
	public void setInScrollView(boolean inScrollView) {
		mInScrollView = inScrollView;
		requestLayout();
	}

	/**
	 * Height of the refresh header while refreshing, in px.
	 */
	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderVisibleHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	public void stopLoad() {
		stopRefresh();
		stopLoadMore();
	}

	/**
	 * Ends the current refresh or load; more pages exist when the page says hasNext == 1.
	 */
	public <T> void setPageData(Data<PageData<T>> data) {
		stopLoad();
		setPullLoadEnable(data != null && data.getData() != null && data.getData().getHasNext() == 1);
	}

	/**
	 * Ends the current refresh or load; a full page (pageSize at least the page limit) means more
	 * pages may follow.
	 */
	public void setPageData(int pageSize, int pageLimit) {
		stopLoad();
		setPullLoadEnable(pageSize >= pageLimit);
	}

	/**
	 * Ends the current refresh or load; hasNext == 1 means more pages follow.
	 */
	public void setHasNext(int hasNext) {
		stopLoad();
		setPullLoadEnable(hasNext == 1);
	}

	private void setHeaderVisibleHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderView.setLayoutParams(params);
		// a list measures a row of height 0 by its content, so the spinner goes too
		mHeaderProgress.setVisibility(params.height > 0 ? VISIBLE : GONE);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mInScrollView) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				mDownY = mLastY;
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / PULL_RATIO));
				setSelection(0);
				return true;
			}
			break;
		default:
			float pulled = mDownY - ev.getRawY();
			mLastY = -1;
			if (!mRefreshing && getHeaderVisibleHeight() > 0) {
				if (mPullRefreshEnable && getHeaderVisibleHeight() >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			} else if (pulled > 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && !mRefreshing) {
			mLoading = true;
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
