/*
 * A LinearLayout inside a ScrollView that turns vertical swipes into a stepped expand (up) or
 * collapse (down) scroll of its parent, or into a pull-refresh callback. dispatchTouchEvent feeds
 * every event to a GestureDetector, and its onScroll either sends vertical drags to upOrDown or
 * marks horizontal drags so the parent does not intercept them. AnimHandler scrolls the parent 30
 * px per message and re-posts itself after a configured delay until the distance is covered, then
 * flips mIsExecute and reports through ScrollAnimState. upOrDown checks mSendUp, mSendDown and
 * mIsExecute so a swipe does not queue an animation that is already running. With no default
 * device, an upward swipe shows a guide through GuidePageEventCallback instead of expanding.
 */
package com.valrario.bike.component.view.scrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valrario.bike.R;

import java.lang.ref.WeakReference;

public class CustomLinerLayout extends LinearLayout {
    private GestureDetector mGd;
    /**
     * mCanScroll holds the detector's last answer. Once mPullRefresh is true, it blocks further
     * pullRefresh calls until the finger lifts.
     */
    private boolean mCanScroll, mPullRefresh;
    private ScrollView mParent;
    /**
     * Total animation distance in pixels, read from resources; AnimHandler copies it when it is
     * constructed.
     */
    private int mScrollY;
    private AnimHandler mHandler;
    /**
     * mIsExecute is true while expanded. mSendUp and mSendDown mark an up or down animation as
     * queued and are cleared when it ends; mSendUp is also set by horizontal drags and cleared on
     * touch up.
     */
    private boolean mIsExecute, mSendUp, mSendDown;
    private ScrollAnimState mScrollAnimState;
    private static final int UP = 0, DOWN = 1;
    private boolean mHasDefault;// 是否已经有默认设备


    public CustomLinerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGd = new GestureDetector(new ISimpleGesture());
        mScrollY = getResources().getDimensionPixelSize(R.dimen.main_up_anim_dis);
        // mScrollY must be set before AnimHandler is created, because its constructor copies it.
        // mParent is left null here and filled later by checkIsNull.
        mHandler = new AnimHandler(this);
    }

    public CustomLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gesture detector, handler and scroll distance are built here and in the
        // three-argument constructor; the one-argument constructor delegates here.
        mGd = new GestureDetector(new ISimpleGesture());
        mScrollY = getResources().getDimensionPixelSize(R.dimen.main_up_anim_dis);
        // During construction the view may not have a parent yet, so mParent can be null here;
        // checkIsNull looks it up again.
        mParent = (ScrollView) getParent();
        if (mParent != null) {
            mParent.setSmoothScrollingEnabled(true);
        }
        mHandler = new AnimHandler(this);
    }

    public CustomLinerLayout(Context context) {
        this(context, null);
    }

    public void setIScollAnimState(ScrollAnimState iScrollAnimState) {
        this.mScrollAnimState = iScrollAnimState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For move events this returns what onScroll returned: true for a mostly horizontal drag,
        // which then stops the parent ScrollView from intercepting.
        mCanScroll = mGd.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanScroll) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling ends the gesture: the per-gesture flags reset and the
                // parent may intercept again.
                mCanScroll = mSendUp = mPullRefresh = false;
                requestDisallowInterceptTouchEvent(mCanScroll);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * f is the detector's distanceY. It is positive when the finger moves up, which expands; it is
     * negative when the finger moves down, which collapses if already expanded and otherwise
     * reports the distance to pullRefresh. Example: f = -12.7 while collapsed gives
     * pullRefresh(12).
     */
    private void upOrDown(float f) {
        checkIsNull();
        if (f > 0) {
            if (mHasDefault) {// 已经有了默认设备
                if (!mIsExecute && !mSendUp) {
                    invokeUpAnim();
                }
            } else if (!mHasDefault) {
                // 判断引导页正在显示。
                if (mGuideEventCallback != null && !mIsExecute && !mSendUp) {
                    if (!mGuideEventCallback.isGuideShown()) {
                        mGuideEventCallback.showGuide();
                    }
                }
            }
        } else if (f < 0) {
            if (mIsExecute) { /* 已经展开了 可以消失 */
                if (!mSendDown) {
                    invokeDownAnim();
                }
            } else { /* 正常情况 */
                if (!mPullRefresh) {
                    if (mScrollAnimState != null) {
                        mScrollAnimState.pullRefresh((int) Math.abs(f));
                    }
                }
            }
        }
    }

    GuidePageEventCallback mGuideEventCallback;

    public void setGuidePageEventCallback(GuidePageEventCallback guideEventCallback) {
        mGuideEventCallback = guideEventCallback;
    }

    /**
     * Shows the guide if a callback is set and the guide is not showing, then starts the stepped
     * scroll. mSendUp stays true until the animation ends or the finger lifts.
     */
    public void invokeUpAnim() {
        if (mGuideEventCallback != null && !mGuideEventCallback.isGuideShown()) {
            mGuideEventCallback.showGuide();
        }
        checkIsNull();
        mHandler.sendEmptyMessage(UP);
        mSendUp = true;
    }

    /**
     * The direct parent must be a ScrollView; it is fetched on first need because it may be absent
     * at construction.
     */
    private void checkIsNull() {
        if (mParent == null) {
            mParent = (ScrollView) getParent();
            mParent.setSmoothScrollingEnabled(true);
        }
    }

    public void invokeDownAnim() {
        mHandler.sendEmptyMessage(DOWN);
        mSendDown = true;
    }

    public void setHasDefaultDevice(boolean hasDefaultDevice) {
        mHasDefault = hasDefaultDevice;
    }

    /**
     * 静态handler内部类
     */
    private static class AnimHandler extends Handler {
        private int scrollOffset, scrollDistance, animDelay;
        /**
         * Held weakly so that pending delayed messages do not keep the layout alive.
         */
        private final WeakReference<CustomLinerLayout> layoutRef;

        public AnimHandler(CustomLinerLayout owner) {
            layoutRef = new WeakReference<CustomLinerLayout>(owner);
            scrollDistance = layoutRef.get().mScrollY;
            animDelay = layoutRef.get().getResources().getInteger(R.integer.main_updown_anim_delay);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each UP message scrolls the parent 30 px and re-posts itself after animDelay until
            // scrollOffset reaches scrollDistance. Example: with scrollDistance 100, offsets 0,
            // 30, 60 and 90 each scroll, giving 120 px in four steps.
            if (msg.what == UP) {// ------ 展开
                if (scrollOffset < scrollDistance) {
                    this.layoutRef.get().mParent.smoothScrollBy(0, 30);
                    this.layoutRef.get().computeScroll();
                    scrollOffset += 30;
                    sendEmptyMessageDelayed(UP, animDelay);
                } else {
                    // scrollOffset is shared by both directions, so it is reset before the next
                    // animation starts counting.
                    scrollOffset = 0;// 恢复正常值
                    layoutRef.get().mIsExecute = true;
                    if (layoutRef.get().mScrollAnimState != null) {
                        layoutRef.get().mScrollAnimState.scrollState(true);
                    }// end if
                    layoutRef.get().mSendUp = false;
                }// end if
            } else if (msg.what == DOWN) {// ------ 收起
                // The bound is one step below -scrollDistance, so collapsing goes one step
                // further. Example: with scrollDistance 100, offsets 0 down to -120 each scroll,
                // giving 150 px in five steps and stopping at -150.
                if (scrollOffset >= -scrollDistance - 30) {
                    this.layoutRef.get().mParent.smoothScrollBy(0, -30);
                    this.layoutRef.get().computeScroll();
                    scrollOffset -= 30;
                    sendEmptyMessageDelayed(DOWN, animDelay);
                } else {
                    scrollOffset = 0;// 恢复正常值
                    layoutRef.get().mIsExecute = false;
                    if (layoutRef.get().mScrollAnimState != null) {
                        layoutRef.get().mScrollAnimState.scrollState(false);
                    }// end if
                    layoutRef.get().mSendDown = false;
                }// end if
            }// end if
        }// end method
    }

    /**
     * 简单手势
     */
    class ISimpleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Mostly vertical drags go to upOrDown. Mostly horizontal drags, and equal ones, set
            // mSendUp and mPullRefresh so that neither expanding nor pull-refresh fires for the
            // rest of that gesture.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {// 如果垂直方向滑的多
                mCanScroll = false;
                upOrDown(distanceY);
            } else {// 水平方向滑动的多
                mCanScroll = true;
                mSendUp = true;
                mPullRefresh = true;
            }// end if
            return mCanScroll;
        }// end method
    }// end class

    /**
     * 滚动状态的回调
     */
    public interface ScrollAnimState {
        /**
         * 滚动的状态
         */
        void scrollState(boolean state);

        /**
         * 下拉刷新的回调方法
         */
        void pullRefresh(int q);
    }

    /**
     * 判断引导页是否显示
     */
    public interface GuidePageEventCallback {
        /**
         * 引导页是否正在显示
         */
        boolean isGuideShown();

        /**
         * 显示引导页
         */
        void showGuide();
    }
}
