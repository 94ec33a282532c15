/*
 * Shows recommendations day by day. Each request asks for ten entries starting at mDate: a refresh
 * starts from today, and a load-more starts from the day before the oldest date loaded so far.
 * packageData flattens each day's items into mData and follows them with a DATE marker row. It
 * also records that date in mDateLst and flags the first item after a marker to draw a divider. A
 * today response with rows arrives while data is present replaces that data. The base class's
 * dealWithPage then receives the hasNext flag and whether a replacement happened. Taps open detail
 * screens for normal rows only.
 */
package com.valrario.bike.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrario.bike.R;
import com.valrario.bike.component.Indicator.TabInfo;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.recommend.RecommendService;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.home.HomeV3DataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.home.NewHomeV3Data;
import com.valrario.bike.transport.http.model.response.home.Recommend;
import com.valrario.bike.ui.base.fragment.BasePageFragment;

import java.util.ArrayList;
import java.util.List;

public class NewHomeFragment extends BasePageFragment<Recommend> implements AdapterView.OnItemClickListener, TabInfo.PageRefreshListener {

    /**
     * Date sent with the next request. onRefresh sets it to today, and onLoadMore moves it to the
     * day before the oldest loaded date.
     */
    private String mDate;
    private RecommendService mRecommendService;
    
    /**
     * Day dates in load order, so the last entry is the oldest and is what onLoadMore reads.
     */
    private List<String> mDateLst = new ArrayList<String>(); 
    /**
     * True right after a DATE marker is appended, so the next item appended gets a divider.
     */
    private boolean mShowDive;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uMengEvent("tab_news");
 
        mRootView = inflater.inflate(R.layout.home_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {

        initPageView(new HomeDataAdapter(mWeakActivity.get()));
        mXlistview.setOnItemClickListener(this);
    }
    
    @Override
    protected void initData() {
        
        // The service must exist before fetchData uses it.
        mRecommendService = new RecommendService(mWeakActivity.get());
        mDate = DateUtils.todayDate();
        fetchData();
    }
    
    /**
     * 获取列表数据
     */
    private void fetchData() {
        // The request is final so handleError can read its error resource.
        final HomeV3DataRequest request = new HomeV3DataRequest();
        request.setNum(10);
        request.setDate(mDate);
        mRecommendService.getRecommendList(request, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object t) {
                handleHomeData((Data<ArrayData<NewHomeV3Data>>)t);
            }

            public void handleHomeData(Data<ArrayData<NewHomeV3Data>> response) {

                boolean isRefresh = false;
                int hasNext = 0;
                ArrayData<NewHomeV3Data> arrayData = response.getData();
                if (null != arrayData) {
                    
                    hasNext = arrayData.getHasNext();
                    List<NewHomeV3Data> dataLst = arrayData.getList();
                    if (null != dataLst && dataLst.size() > 0) {
                        // A fresh page for today replaces the current content
                        if (mDate.equals(DateUtils.todayDate()) && mData.size() > 0) {
                            mData.clear();
                            mDateLst.clear();
                            mShowDive = false;
                            isRefresh = true;
                        }
                        packageData(dataLst);
                    }
                }
                // This call runs even when the body or list is empty, with hasNext staying 0, so
                // paging state is always updated.
                dealWithPage(hasNext, isRefresh);
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // Ends the pull or load animation before the shared error handling runs.
                mXlistview.stopLoad();
                defaultHandleError(errorCode, request.getErrorRes());
            }
        });
    }
    
    private void packageData(List<NewHomeV3Data> dataLst) {
        String date = null;
        
        // For days A (a1, a2) and B (b1), starting with mShowDive false, mData gains a1, a2, DATE
        // A, b1 with a divider, then DATE B. mDateLst becomes [A, B], and mShowDive ends as true,
        // so the next load's first item also gets a divider.
        for (NewHomeV3Data data : dataLst) {
            date = data.getDate();
            for (Recommend recommend : data.getList()) {
                recommend.setShowDivide(mShowDive);
                mData.add(recommend);
                mShowDive = false;
            }
            Recommend recommend = new Recommend();
            recommend.setType(Recommend.ContentType.DATE);
            recommend.setDate(date);
            mDateLst.add(date);
            mData.add(recommend);
            mShowDive = true;
        }
    }

    @Override
    public void onRefresh() {
        mDate = DateUtils.todayDate();
        fetchData();
    }

    @Override
    public void onLoadMore() {
        // Steps back from the oldest loaded day, which is the last entry in mDateLst.
        mDate = DateUtils.previousDay(mDateLst.get(mDateLst.size() - 1));
        fetchData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Subtracting the header count turns the list position into an mData index. DATE marker
        // rows fall outside the NORMAL check and open nothing.
        Recommend data = mData.get(position - mXlistview.getHeaderViewsCount());
        Intent intent = new Intent();
        if (data.getType() == Recommend.ContentType.NORMAL) {
            if (data.getItemType().equals(BusinessType.NEWS.getDesc())) {
                intent.setClass(mWeakActivity.get(), NewsDetailActivity.class);
                intent.putExtra("news_id", data.getItemId());
                // The cover picture is passed along with the id to the news screen.
                intent.putExtra("news_cover", data.getPic());
            } else if (data.getItemType().equals(BusinessType.ACTIVITY.getDesc())) {
                intent.setClass(mWeakActivity.get(), ActivityDetailActivity.class);
                intent.putExtra("activity_id", data.getItemId());
            }
            startActivityFromFragment(intent);
        }
    }

    @Override
    public void refreshPage() {
        // An external page-refresh request runs the same path as a pull-refresh, starting again
        // from today.
        onRefresh();
    }

}
