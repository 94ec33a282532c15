package com.valrario.bike.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import java.util.Stack;

/**
 * Swipe-back screen: a rightward swipe that starts at the left edge acts as Back while swipe is
 * enabled. Fragment roots shown in it are kept on a view stack, the top one being the page seen.
 */
public class BaseSwipeActivity extends FragmentActivity {

    private final Stack<View> mViewStack = new Stack<View>();
    private boolean mSwipeEnable = true;
    private boolean mSwiping;
    private float mDownX;

    /** Puts a fragment's root view on top of the view stack. */
    public void setContent(View view) {
        mViewStack.push(view);
    }

    public Stack<View> getViewStack() {
        return mViewStack;
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeEnable) {
            final float edge = 20 * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mSwiping = mDownX <= edge;
                    break;
                case MotionEvent.ACTION_UP:
                    // Back once the finger has travelled a third of the screen width.
                    if (mSwiping && ev.getX() - mDownX > getWindow().getDecorView().getWidth() / 3) {
                        mSwiping = false;
                        onBackPressed();
                        return true;
                    }
                    mSwiping = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mSwiping = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
