/*
 * Shows one category of messages as a paged list; the category comes from the "msg_type" argument
 * and is sent with every request. On start it cancels notifications tied to that category,
 * registers for a "refresh_comment_list" broadcast that reloads from the first page, sets the
 * title and fetches the first page, and onLoadMore continues from the number of rows held. Tapping
 * a row opens a news, ride record or activity detail screen according to the message's item field,
 * passing its item id.
 */
package com.valrario.bike.ui.mine;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.Message;
import com.valrario.bike.transport.http.model.response.mine.MessageListRequest;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.home.ActivityDetailActivity;
import com.valrario.bike.ui.home.NewsDetailActivity;
import com.valrario.bike.ui.ridetimeline.RecordDetailActivity;

import java.util.List;

/**
 * 消息列表
 */
public class MessageListFragment extends BasePageFragment<Message> implements
        AdapterView.OnItemClickListener {
    /**
     * Message category from the arguments, -1 when none was given; it is also sent as the request
     * category.
     */
    private int mMsgType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.message_list_layout_fragment, null);
        // Global flag set when the view is built and cleared in onDestroy.
        AppState.messageListShown = true;
        return mRootView;
    }

    @Override
    protected void initView() {
        initPageView(new MessageListAdapter(mWeakActivity.get()));
        mXlistview.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

        // The system notification service, used only to cancel this category's notifications.
        NotificationManager manager = (NotificationManager) mWeakActivity.get().getSystemService
                (Context.NOTIFICATION_SERVICE);

        mMsgType = getArguments().getInt("msg_type", -1);
        // Types 3 and 1 each clear two fixed notification ids; other types clear none.
        if (mMsgType == 3) {
            manager.cancel(720);
            manager.cancel(721);
        } else if(mMsgType == 1){

            manager.cancel(716);
            manager.cancel(717);
        }
        // Registered in initData and unregistered in onDestroy, so both must run exactly once as a
        // pair.
        mWeakActivity.get().registerReceiver(mRefresheceiver, new IntentFilter("refresh_comment_list"));

        // Types other than 6, 3 and 1, e.g. -1, leave the title as the layout set it.
        switch (mMsgType) {
            case 6://设备通知
                mTopTitleView.setTitle(R.string.device_notify);
                break;
            case 3://记录评论
                mTopTitleView.setTitle(R.string.record_comment);
                break;
            case 1://系统通知
                mTopTitleView.setTitle(R.string.sys_notify);
                break;
        }

        fetchMsgList();

    }

    /**
     * 消息列表
     */
    private void fetchMsgList() {

        // Category and offset are read when the request is built, so mStart must be set before
        // calling.
        MessageListRequest req = new MessageListRequest();
        req.setCategory(mMsgType);
        req.setStart(mStart);

        mCommonService.excute(req, new TypeToken<Data<ArrayData<Message>>>() {
        }, new UICallbackListener(mWeakFragment.get()) {
            @Override
            public void handleSuccess(Object obj) {
                handleMsgData((Data<ArrayData<Message>>)obj);
            }

            public void handleMsgData(Data<ArrayData<Message>> data) {

                List<Message> result = data.getData().getList();

                int hasNext = data.getData().getHasNext();
                // A first page replaces mData, also when empty, and any other non-empty page
                // is appended.
                if (mStart == 0) {
                    mData.clear();
                }
                if (result != null && result.size() > 0) {
                    mData.addAll(result);
                }

                dealWithPage(hasNext);
            }

            @Override
            public void handleError(ErrorCode errCode) {
                // Stops the refresh or load-more indicator so the user can retry.
                mXlistview.stopLoad();
                defaultHandleError(errCode, req.getErrorRes());

            }
        });
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes the success handler replace the rows.
        mStart = 0;
        fetchMsgList();
    }

    @Override
    public void onLoadMore() {
        // Continues after the rows held, e.g. 15 loaded gives start 15.
        mStart = mData.size();
        fetchMsgList();
    }

    /**
     * 刷新消息列表
     */
    private BroadcastReceiver mRefresheceiver = new BroadcastReceiver() {

        // Any matching broadcast reloads the first page, replacing the rows shown.
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    /**
     * 消息列表点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ListView positions include header rows, so with one header a tap at position 3 maps to
        // mData index 2.
        Message message = mData.get(position - mXlistview.getHeaderViewsCount());
        if (TextUtils.isEmpty(message.getItem()))
            return;

        // If the item matches none of the three business types, no screen is opened.
        Intent intent = new Intent();
        // The item id is passed to whichever detail screen is opened.
        int type = message.getItemId();
        // Compares the item text against each BusinessType description in turn; the first match
        // picks the screen.
        if (message.getItem().equals(BusinessType.NEWS.getDesc())) {
            intent.setClass(mWeakActivity.get(), NewsDetailActivity.class);
            intent.putExtra("news_cover", message.getCoverPic());
            intent.putExtra("news_id", type);
        } else if (message.getItem().equals(BusinessType.RECORD.getDesc())) {

            intent.setClass(mWeakActivity.get(), RecordDetailActivity.class);
            intent.putExtra("record_id", type);
        } else if (message.getItem().equals(BusinessType.ACTIVITY.getDesc())) {
            intent.setClass(mWeakActivity.get(), ActivityDetailActivity.class);
            intent.putExtra("activity_id", type);
            intent.putExtra("cover_pic", message.getCoverPic());
        } else {
            return;
        }
        // Starts the screen from the fragment rather than from the activity directly.
        startActivityFromFragment(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the activity the receiver was registered on in initData.
        mWeakActivity.get().unregisterReceiver(mRefresheceiver);
        AppState.messageListShown = false;
    }
}
