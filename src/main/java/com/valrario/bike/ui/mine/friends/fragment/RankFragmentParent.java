/*
 * Hosts the day, month and total ranking pages as child fragments and lets the user share or save
 * a screenshot of the ranking. changeRank swaps pages in one transaction, creating each page
 * lazily and finding it again by its tag, while mCurrFragmentType and mCurrFragment track the page
 * on screen for refresh, share analytics and the page's share start and end calls. The title bar's
 * right button opens a reusable share popup whose buttons route back through onClick, and the
 * WeChatService answers through onStart and onFinished. A broadcast receiver, registered in
 * onCreateView and released in onDestroy, reloads the blurred background bitmap from AppState.
 */
package com.valrario.bike.ui.mine.friends.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.Indicator.TabInfo;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.component.view.listview.XListView;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.main.WeiboShareActivity;

import java.io.File;

public class RankFragmentParent extends BaseHttpFragment implements
        OnClickListener, TabInfo.PageRefreshListener, IShareListener, RankFragmentNew.RankChangeListener {

    /**
     * Layout that is captured for sharing and saving, and that anchors the share popup.
     */
    private RelativeLayout mEntireLyt;
    /**
     * Tag of the visible page; it starts at DAY_RANK because initData adds the day page first, and
     * changeRank only ever sets it to one of the three tags below.
     */
    private String mCurrFragmentType = DAY_RANK;
    /**
     * Tags under which the three pages are added, so changeRank and refreshPage can find them
     * again through findFragmentByTag.
     */
    public static final String DAY_RANK = "day_rank";
    public static final String MONTH_RANK = "month_rank";
    public static final String TOTAL_RANK = "total_rank";
    /**
     * Visible page, cast to RankFragmentNew when sharing begins and ends.
     */
    private Fragment mCurrFragment;
    private WeChatService mWeChatService;
    /**
     * Built on the first share and reused afterwards; null until then.
     */
    private PopupWindow mPopupWindow;
    private FragmentManager mFragmentManager;
    /**
     * Ensures the share observer is registered at most once, and that onDestroy only unregisters
     * it if it was registered.
     */
    private boolean mWxRegister;
    /**
     * Same once-only guard for the receiver registered by the share_weibo_imageview button.
     */
    private boolean mWbRegister;
    /**
     * Values stored under the "from" argument of each page; they also match the index each page
     * gets through showMe.
     */
    public static final int DAYRANK = 0;
    public static final int MONTHRANK = 1;
    public static final int TOTALRANK = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uMengEvent("tab_news");
        mRootView = inflater.inflate(R.layout.rank_new_layout_fragment, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valrario.bike.blur_bg");
        // Registered on the host activity, not on this fragment; each broadcast reloads the
        // blurred bitmap into image_bg.
        mWeakActivity.get().registerReceiver(mReceiver, filter);

        return mRootView;
    }


    /**
     * Reacts to the com.valrario.bike.blur_bg action and reads mRootView, so it depends on the
     * view existing while the receiver is registered.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImageView imageView = (ImageView) mRootView.findViewById(R.id.image_bg);
            imageView.setImageBitmap(AppState.getBlurBitmap());
        }
    };

    /**
     * rank is a view id (R.id.day_rank, month_rank or total_rank), not one of the DAYRANK
     * constants. For example, R.id.month_rank hides the day and total pages, then either shows the
     * existing month page and calls showMe(1), or adds a new page with from = MONTHRANK under tag
     * MONTH_RANK. Any other id commits an empty transaction and leaves the current page unchanged.
     */
    @Override
    public void changeRank(int rank) {
        Fragment dayFragment = mFragmentManager.findFragmentByTag(DAY_RANK);
        Fragment monthFragment = mFragmentManager.findFragmentByTag(MONTH_RANK);
        Fragment totalFragment = mFragmentManager.findFragmentByTag(TOTAL_RANK);

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        switch (rank) {
            case R.id.day_rank:
                if (monthFragment != null) {
                    transaction.hide(monthFragment);
                }
                if (totalFragment != null) {
                    transaction.hide(totalFragment);
                }

                if (dayFragment != null) {
                    transaction.show(dayFragment);
                    ((RankFragmentNew) dayFragment).showMe(0);
                } else {
                    // A new page gets this fragment as its rank-change listener, just as the first
                    // page does in initData.
                    dayFragment = new RankFragmentNew();
                    ((RankFragmentNew) dayFragment).setChangeRank(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", DAYRANK);
                    dayFragment.setArguments(bundle);
                    transaction.add(R.id.layout_body, dayFragment, DAY_RANK);
                }
                mCurrFragmentType = DAY_RANK;
                mCurrFragment = dayFragment;
                break;
            case R.id.month_rank:
                if (dayFragment != null) {
                    transaction.hide(dayFragment);
                }
                if (totalFragment != null) {
                    transaction.hide(totalFragment);
                }

                if (monthFragment != null) {
                    transaction.show(monthFragment);
                    ((RankFragmentNew) monthFragment).showMe(1);
                } else {
                    monthFragment = new RankFragmentNew();
                    ((RankFragmentNew) monthFragment).setChangeRank(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", MONTHRANK);
                    monthFragment.setArguments(bundle);
                    transaction.add(R.id.layout_body, monthFragment, MONTH_RANK);
                }
                mCurrFragmentType = MONTH_RANK;
                mCurrFragment = monthFragment;
                break;
            case R.id.total_rank:
                if (dayFragment != null) {
                    transaction.hide(dayFragment);
                }
                if (monthFragment != null) {
                    transaction.hide(monthFragment);
                }

                if (totalFragment != null) {
                    transaction.show(totalFragment);
                    ((RankFragmentNew) totalFragment).showMe(2);
                } else {
                    totalFragment = new RankFragmentNew();
                    ((RankFragmentNew) totalFragment).setChangeRank(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", TOTALRANK);
                    totalFragment.setArguments(bundle);
                    transaction.add(R.id.layout_body, totalFragment, TOTAL_RANK);
                }
                mCurrFragmentType = TOTAL_RANK;
                mCurrFragment = totalFragment;
                break;
        }

        // All hides, shows and adds take effect together in this single commit.
        transaction.commit();
    }


    /**
     * Saves a screenshot of mEntireLyt and then shows a success dialog; the save call returns
     * nothing, so the message appears without any check of the outcome.
     */
    public void beginGetBitmap() {
        ScreenshotHelper.saveScreenshot(mEntireLyt, mWeakActivity.get());

        DialogBuilder2 builder2 = new DialogBuilder2(mWeakActivity.get());
        builder2.setStyle(ToastStyle.SUCCESS);
        builder2.setMessage(mWeakActivity.get().getResources().getString(R.string.save_success));
        builder2.build().show();
    }

    @Override
    protected void initView() {
        mEntireLyt = (RelativeLayout) mRootView.findViewById(R.id.entire_layout);
        // Enables the drawing cache on the layout that later captures read from.
        mEntireLyt.setDrawingCacheEnabled(true);
        // Clearing the left listener leaves the left title action without a handler.
        mTopTitleView.setLeftOnClickListener(null);
        mTopTitleView.setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs an event keyed by the visible page before the popup opens.
                if (mCurrFragmentType.equals(DAY_RANK)) {
                    uMengEvent("rank_share_day");
                } else if (mCurrFragmentType.equals(MONTH_RANK)) {
                    uMengEvent("rank_share_month");
                } else if (mCurrFragmentType.equals(TOTAL_RANK)) {
                    uMengEvent("rank_share_total");
                }

                share();
            }
        });
        mTopTitleView.setDivideGone();

    }

    private void share() {
        View shareView;

        // The popup and its view are built only once; later calls reuse them.
        if (mPopupWindow == null) {
            shareView = View.inflate(mWeakActivity.get(), R.layout.share_layout, null);
            shareView.findViewById(R.id.share_timeline_imageview).setOnClickListener(this);
            shareView.findViewById(R.id.share_weibo_imageview).setOnClickListener(this);
            shareView.findViewById(R.id.share_friend_imageview).setOnClickListener(this);
            shareView.findViewById(R.id.save_layout).setOnClickListener(this);

            // Full screen and focusable (last argument true), so the popup takes touches and the
            // back key while it is shown.
            mPopupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setTouchable(true);
            // Color.TRANSPARENT is 0, so the colour is 0x88000000: black at alpha 0x88 (136 of
            // 255), which dims the screen behind the popup.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT + 0x88000000));
            shareView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            // Every dismissal, whether by cancel, a share button or the back key, runs visible()
            // to restore the title bar and end share mode on the current page.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    visible();
                }
            });
        }

        // A click while the popup is already showing does nothing. gone() and beginShare run
        // before showAtLocation, so the screen is in share mode before the popup appears.
        if (!mPopupWindow.isShowing()) {
            gone();

            ((RankFragmentNew) mCurrFragment).beginShare();

            mPopupWindow.showAtLocation(mEntireLyt, Gravity.BOTTOM, 0, 0);
        }

    }

    @Override
    protected void initData() {
        // The share service reports back to this fragment through onStart and onFinished.
        mWeChatService = new WeChatService(mWeakActivity.get());
        mWeChatService.setListener(this);

        // Child fragment manager, so the rank pages live inside this fragment's layout_body.
        mFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        RankFragmentNew dayFragment = new RankFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putInt("from", DAYRANK);
        dayFragment.setChangeRank(this);
        dayFragment.setArguments(bundle);
        // Added under DAY_RANK so that a later changeRank shows this page instead of creating a
        // second day page.
        transaction.add(R.id.layout_body, dayFragment, DAY_RANK);

        transaction.commit();
        mCurrFragment = dayFragment;
    }

    @Override
    public void refreshPage() {
        // Looks up the visible page by mCurrFragmentType and asks it to reload; the page must
        // implement XListView.RefreshListener, or the cast throws ClassCastException.
        XListView.RefreshListener listener = (XListView.RefreshListener) mFragmentManager.findFragmentByTag(mCurrFragmentType);

        listener.onRefresh();
    }

    /**
     * Handles the four popup buttons. Both WeChatService buttons only set the share type and call
     * checkSupport; the capture and the actual share happen later in onStart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_friend_imageview:


                if (mCurrFragmentType.equals(DAY_RANK)) {
                    uMengEvent("share_to_wx_friend_rank_share_day");
                } else if (mCurrFragmentType.equals(MONTH_RANK)) {
                    uMengEvent("share_to_wx_friend_rank_share_month");
                } else if (mCurrFragmentType.equals(TOTAL_RANK)) {
                    uMengEvent("share_to_wx_friend_rank_share_total");
                }

                // The dialog stays up until onFinished or onResume dismisses it.
                showDialog();
                // Registered once per fragment and undone in onDestroy.
                if (!mWxRegister) {
                    mWxRegister = true;
                    registerWxShareObserver();
                }
                mWeChatService.setShareTypeToFriend();
                mWeChatService.checkSupport();

                break;

            case R.id.share_timeline_imageview:
                if (mCurrFragmentType.equals(DAY_RANK)) {
                    uMengEvent("share_to_wx_group_rank_share_day");
                } else if (mCurrFragmentType.equals(MONTH_RANK)) {
                    uMengEvent("share_to_wx_group_rank_share_month");
                } else if (mCurrFragmentType.equals(TOTAL_RANK)) {
                    uMengEvent("share_to_wx_group_rank_share_total");
                }
                showDialog();
                if (!mWxRegister) {
                    mWxRegister = true;
                    registerWxShareObserver();
                }
                mWeChatService.setShareTypeTimeLine();
                mWeChatService.checkSupport();
                break;
            case R.id.share_weibo_imageview:
                if (mCurrFragmentType.equals(DAY_RANK)) {
                    uMengEvent("share_to_weibo_rank_share_day");
                } else if (mCurrFragmentType.equals(MONTH_RANK)) {
                    uMengEvent("share_to_weibo_rank_share_month");
                } else if (mCurrFragmentType.equals(TOTAL_RANK)) {
                    uMengEvent("share_to_weibo_rank_share_total");
                }

                if (!mWbRegister) {
                    mWbRegister = true;
                    registerWbReceiver();
                }

                // Captures the layout and saves it under the name share while share mode is still
                // on. WeiboShareActivity then gets the path
                // getExternalFilesDir("share")/share.png, the same path that onStart builds.
                ScreenshotHelper.saveBitmap(ScreenshotHelper.captureView(mEntireLyt), "share", mWeakActivity.get());
                mPopupWindow.dismiss();
                Intent intent = new Intent(mWeakActivity.get(), WeiboShareActivity.class);
                intent.putExtra("share_type", ShareType.IMG);
                intent.putExtra("share", mWeakActivity.get()
                        .getExternalFilesDir("share") + File.separator + "share.png");
                mWeakActivity.get().startActivity(intent);
                // Zero animation resources make the share screen open without a transition.
                mWeakActivity.get().overridePendingTransition(0, 0);
                break;
            case R.id.save_layout:

                if (mCurrFragmentType.equals(DAY_RANK)) {
                    uMengEvent("share_to_save_rank_share_day");
                } else if (mCurrFragmentType.equals(MONTH_RANK)) {
                    uMengEvent("share_to_save_rank_share_month");
                } else if (mCurrFragmentType.equals(TOTAL_RANK)) {
                    uMengEvent("share_to_save_rank_share_total");
                }

                // Saves first, then dismisses, so the capture happens before visible() ends share
                // mode.
                beginGetBitmap();
                mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Undoes gone() and tells the current page that sharing is over; only the popup's dismiss
     * listener calls it.
     */
    private void visible() {
        mTopTitleView.setRightLayoutVisible();
        mTopTitleView.setTitleVisible(true);
        ((RankFragmentNew) mCurrFragment).shareEnd();
    }

    private void gone() {
        mTopTitleView.setRightLayoutGone();
        mTopTitleView.setTitleVisible(false);
    }

    /**
     * Dismisses any dialog left open by a share started before the fragment paused, and refreshes
     * the screen metrics for the host activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        dismissDialog();
        AppUtils.initScreenMetrics(mWeakActivity.get());
    }

    /**
     * The blur receiver is always unregistered because onCreateView always registers it; the two
     * share registrations are undone only if their flags show they were made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWeakActivity.get().unregisterReceiver(mReceiver);
        if (mWbRegister) {
            unRegisterWbReceiver();
        }
        if (mWxRegister) {
            unregisterWxShareObserver();
        }
    }

    /**
     * Called by the WeChatService after checkSupport. It captures the layout to the share file,
     * closes the popup and then shares the image: result 1 passes false to shareImg and result 2
     * passes true, while any other result shares nothing and leaves the dialog for onFinished or
     * onResume to close.
     */
    @Override
    public void onStart(int result) {
        ScreenshotHelper.saveBitmap(ScreenshotHelper.captureView(mEntireLyt),
                "share", mWeakActivity.get());
        mPopupWindow.dismiss();
        if (result == 1)
            mWeChatService.shareImg(mWeakActivity.get().getExternalFilesDir("share") + File.separator + "share.png", false);
        else if (result == 2)
            mWeChatService.shareImg(mWeakActivity.get().getExternalFilesDir("share") + File.separator + "share.png", true);
    }

    /**
     * Closes the dialog opened by the share buttons, whatever code is reported.
     */
    @Override
    public void onFinished(int code) {
        dismissDialog();
    }
}
