/*
 * One tab of the message center: the "from" argument picks the request type, and results are paged
 * into the base list using mStart as the offset. Each successful reply either replaces or extends
 * the list, updates paging from hasNext, sets the activity result to 1 and reports this tab's
 * unread count to the listener.
 */
package com.valrario.bike.ui.mine.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.base.BasePageRequest;
import com.valrario.bike.transport.http.model.request.bike.device.MessageDeviceReq;
import com.valrario.bike.transport.http.model.request.mine.MessageNotifyReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.bike.device.MessageCenterArray;
import com.valrario.bike.transport.http.model.response.bike.device.MessageCenterBean;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.mine.message.MessageCenterAdapter;

/**
 * <p>
 * 消息中心的重要提示和通知的Fragment
 */
public class MessageFragment extends BasePageFragment<MessageCenterBean> {

	/** 重要提示 和 通知 */
	private int mFrom;

	/** 提供刷新的请求 */
	private BasePageRequest mReq;

	/** 未读消息监听器 */
	private UnreadListener mListener;

	/**
	 * Implemented by the hosting fragment; from is the tab's WARN or NOTIFY value.
	 */
	public interface UnreadListener {
		void unread(int from, int unreadCount);
	}

	/**
	 * Must be set before a reply arrives; a null listener is skipped, so that reply's count is
	 * lost.
	 */
	public void setINotifyUnread(UnreadListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.message_layout_fragment, null);
		// Arguments must be set before the view is created; a missing "from" key reads as 0, which
		// is WARN.
		mFrom = getArguments().getInt("from");
		mSetContent = false;
		return mRootView;
	}

	@Override
	protected void initView() {
		initPageView(new MessageCenterAdapter(mWeakActivity.get(), mFrom));
		mXlistview.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// Any value other than WARN uses the notify request.
		if (mFrom == MessageCenterFragment.WARN) {
			mReq = new MessageDeviceReq();
		} else {
			mReq = new MessageNotifyReq();
		}
		fetchData();
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from offset 0; onDataLoaded then replaces the existing items.
		mStart = 0;
		fetchData();
	}

	@Override
	public void onLoadMore() {
		// The offset is the current item count, for example 20 loaded items give a next request
		// starting at 20.
		mStart = mData.size();
		fetchData();
	}

	private void fetchData() {
		// The loading dialog appears only when the list is empty, so refresh and load-more over
		// shown items do not block the screen.
		if (mData.size() == 0) {
			show700IconDialog();
		}
		// The same request object is reused; only its start offset changes per call.
		mReq.setStart(mStart);
		mCommonService.excute(mReq, new TypeToken<Data<MessageCenterArray>>() {
		}, new UICallbackListener(mWeakFragment.get()) {

			public void onDataLoaded(Data<MessageCenterArray> data) {
				dismissDialog();
				// Offset 0 with items present means a refresh, so the old items are replaced; a
				// first load (empty list) or a later page is appended.
				if (mStart == 0 && mData.size() > 0) {
					mData.clear();
					mData.addAll(0, data.getData().getList());
				} else {
					mData.addAll(data.getData().getList());
				}
				// hasNext from the reply decides whether more pages can be loaded.
				dealWithPage(data.getData().getHasNext());
				((BaseActivity) mWeakActivity.get()).setResult(1);
				if (mListener != null) {
					// The warning tab reports the device unread count, any other tab the notify
					// count.
					if (mFrom == MessageCenterFragment.WARN) {
						mListener.unread(mFrom, data.getData().getUnreadDevice());
					} else {
						mListener.unread(mFrom, data.getData().getUnreadNotify());
					}
				}
			}

			@Override
			public void handleError(ErrorCode error) {
				dismissDialog();
				// The request's error resource is used when handling the failure.
				defaultHandleError(error, mReq.getErrorRes());
			}

			@Override
			public void handleSuccess(Object obj) {
				// Relies on the TypeToken above to make the reply a Data of MessageCenterArray.
				onDataLoaded((Data<MessageCenterArray>) obj);
			}
		});
	}
}
