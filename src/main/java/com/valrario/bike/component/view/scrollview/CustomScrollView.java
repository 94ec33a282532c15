/*
 * A ScrollView that reports each scroll position change to one optional listener, after the base
 * class has handled the change.
 */
package com.valrario.bike.component.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scroll的滑动监听
     */
    public interface OnScrollChangedListener {
        /**
         * 我们所监听的Scroll滑动改变事件
         */
        void notifyScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held: a later setOnScrollListener call replaces the earlier one, and
     * null stops notifications.
     */
    private OnScrollChangedListener mOnScrollChangedListener;

    public void setOnScrollListener(OnScrollChangedListener onScrollChangedListener) {
        this.mOnScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the base scroll handling finishes before the listener sees the new
        // position.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, only the parent handles scroll changes.
        if(mOnScrollChangedListener != null) {
            mOnScrollChangedListener.notifyScrollChanged(l, t, oldl, oldt);
        }// end if
    }// end method
}
