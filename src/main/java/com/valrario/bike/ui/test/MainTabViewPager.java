package com.valrario.bike.ui.test;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched on and off at runtime.
 */
public class MainTabViewPager extends ViewPager {

    // Touch events are consumed only while gestures are switched on
    private boolean mIsGuestureOn = false;

    public MainTabViewPager(Context context) {
        super(context);
    }

    public MainTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both methods defer to super only while gestures are switched on, so the pager pages
        // by swipe only while the flag is true.
        return mIsGuestureOn && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsGuestureOn && super.onTouchEvent(ev);
    }

    public boolean getGuestureStatus() {
        return mIsGuestureOn;
    }

    public void setGuestureStatus(boolean status) {
        mIsGuestureOn = status;
    }

}
