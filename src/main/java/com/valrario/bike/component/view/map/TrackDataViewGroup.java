/*
 * A ViewGroup that places its children in the corners: index 0 top-left, 1 top-right, 2
 * bottom-left, 3 bottom-right, and any further child at the origin. Unless a spec is EXACTLY,
 * onMeasure sizes the group from the wider row and the taller column of the first four children.
 * onLayout positions each child from its measured size and margins. Every child needs
 * MarginLayoutParams, which generateLayoutParams supplies for children inflated from XML.
 */
package com.valrario.bike.component.view.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TrackDataViewGroup extends ViewGroup {

    private TrackData mTrackData;

    public TrackDataViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        View child;
        int width;
        int height;
        int childl = 0;
        int childt = 0;
        MarginLayoutParams lp;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
            lp = (MarginLayoutParams) child.getLayoutParams();
            switch (i) {
                case 0: {
                    childl = lp.leftMargin;
                    childt = lp.topMargin;
                    break;
                }
                case 1: {
                    // Right-aligned: x = parent width − child width − both horizontal margins.
                    // Example: parent width 400, child width 100, margins 10 and 20, so x = 270.
                    childl = getWidth() - width - lp.leftMargin - lp.rightMargin;
                    childt = lp.topMargin;
                    break;
                }
                case 2: {
                    childl = lp.leftMargin;
                    // Bottom-aligned: y = parent height − child height − bottom margin.
                    childt = getHeight() - height - lp.bottomMargin;
                    break;
                }
                case 3: {
                    childl = getWidth() - width - lp.leftMargin - lp.rightMargin;
                    childt = getHeight() - height - lp.bottomMargin;
                    break;
                }
                default: {
                    // A fifth or later child is placed at (0, 0).
                    childl = 0;
                    childt = 0;
                    break;
                }
            }
            // Each child keeps exactly its measured size.
            child.layout(childl, childt, childl + width, childt + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured first so that the measured sizes read below are current.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int inCount = getChildCount();
        int hori1 = 0;
        int hori2 = 0;
        int veri1 = 0;
        int veri2 = 0;

        // Reads at most the first four children; every child needs
        // MarginLayoutParams for the casts here and in onLayout.
        int inChildCount = Math.min(4, inCount);
        for (int i = 0; i < inChildCount; i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            // hori1 is the top-row width and hori2 the bottom-row width; veri1 is the left-column
            // height and veri2 the right-column height. Example: child 0 with width 100 and
            // margins 10 + 10, plus child 1 with width 80 and no margins, gives hori1 = 200.
            if (i == 0 || i == 1) {
                hori1 += width + lp.leftMargin + lp.rightMargin;
            }
            if (i == 2 || i == 3) {
                hori2 += width + lp.leftMargin + lp.rightMargin;
            }

            if (i == 0 || i == 2) {
                veri1 += height + lp.topMargin + lp.bottomMargin;
            }
            if (i == 1 || i == 3) {
                veri2 += height + lp.topMargin + lp.bottomMargin;
            }
        }
        int width = Math.max(hori1, hori2);
        int height = Math.max(veri1, veri2);
        // An EXACTLY spec uses its given size. Any other mode uses the computed content size.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? widthSize : width, modeHeight == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Supplying MarginLayoutParams here lets the casts in onMeasure and onLayout succeed for
        // inflated children.
        return new MarginLayoutParams(getContext(), attrs);
    }

    private static final int trackPadding = 100;

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills a rectangle inset 100 px on the left and right, using the view's top and bottom
        // positions as its vertical bounds, with holo_blue_dark.
        Rect rect = new Rect(trackPadding, getTop(), getWidth() - trackPadding, getBottom());
        Paint pp = new Paint();
        pp.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        canvas.drawRect(rect, pp);
    }

}
