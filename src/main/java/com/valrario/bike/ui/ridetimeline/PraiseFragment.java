/*
 * Lists the users who praised one ride record, page by page. The record id comes from the
 * record_id argument. fetchPraise asks for praises of the record item starting at offset mStart.
 * onRefresh restarts at 0, onLoadMore continues at the number of rows already held, and each
 * response is passed to dealWithPage with its hasNext flag.
 */
package com.valrario.bike.ui.ridetimeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.ridetimeline.PraiseLstReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.ridetimeline.Praise;
import com.valrario.bike.transport.http.model.response.ridetimeline.PraiseLstResp;
import com.valrario.bike.ui.base.fragment.BasePageFragment;

import java.util.List;

public class PraiseFragment extends BasePageFragment<Praise> {

    private int mRecordId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSetContent = false;
        mRootView = inflater.inflate(R.layout.praise_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        initPageView(new PraiseAdapter(mWeakActivity.get()));
        mXlistview.setInScrollView(true);
    }

    @Override
    protected void initData() {
        // The arguments bundle must be set by the creator, as it is read without a null check. The
        // id is -1 when record_id is missing.
        mRecordId = getArguments().getInt("record_id", -1);
        fetchPraise();
    }

    /**
     * 获取点赞列表
     */
    private void fetchPraise() {
        final PraiseLstReq req = new PraiseLstReq();
        req.setItem(BusinessType.RECORD.getDesc());
        // Offset into the praise list: 0 for the first page or a refresh, otherwise the number of
        // rows already shown.
        req.setStart(mStart);
        req.setItemId(mRecordId);
        mCommonService.excute(req, new TypeToken<Data<PraiseLstResp>>() {
        }, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object resp) {
                onDataLoaded((Data<PraiseLstResp>) resp);
            }

            public void onDataLoaded(Data<PraiseLstResp> data) {
                List<Praise> lst = data.getData().getList();
                int hasNext = data.getData().getHasNext();
                // A refresh replaces the old rows, also with an empty page. Any other page is
                // appended.
                if (mStart == 0) {
                    mData.clear();
                }
                if (lst != null && lst.size() > 0) {
                    mData.addAll(lst);
                }
                dealWithPage(hasNext);
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // Ends the list's pending load before the error is reported, so a later pull can
                // start a new request.
                mXlistview.stopLoad();
                defaultHandleError(errorCode, req.getErrorRes());
            }
        });
    }

    @Override
    public void onRefresh() {
        mStart = 0;
        fetchPraise();
    }

    @Override
    public void onLoadMore() {
        // Example: with 20 rows held, the next request starts at 20. The offset follows the rows
        // actually received rather than a fixed page size.
        mStart = mData.size();
        fetchPraise();
    }
}
