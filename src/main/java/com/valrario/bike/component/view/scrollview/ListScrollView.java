/*
 * A ScrollView that gives up interception for touches landing on a registered ListView, so that
 * list can scroll on its own while the rest of the content still scrolls normally.
 */
package com.valrario.bike.component.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 触摸点落在内嵌ListView上时不拦截事件的ScrollView
 */
public class ListScrollView extends ScrollView {
    private ListView listView;

    public ListScrollView(Context context) {
        super(context);
    }

    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked on every intercept call, including moves. With no list set, the view behaves
        // like a plain ScrollView.
        if (listView != null && checkArea(listView, ev)) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 区域判断
     *
     * @param v     View
     * @param event MotionEvent
     * @return 是否在该区域内
     */
    private boolean checkArea(View v, MotionEvent event) {
        // Compares raw screen coordinates with the view's on-screen rectangle. The bounds are
        // exclusive: for a view at screen x 0 with width 200, rawX 0 or 200 counts as outside and
        // 100 as inside.
        float maxX = event.getRawX();
        float maxY = event.getRawY();
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        int left = loc[0];
        int right = left + v.getWidth();
        int top = loc[1];
        int bottom = top + v.getHeight();
        return maxX > left && maxX < right && maxY > top && maxY < bottom;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
