/*
 * A vertical LinearLayout with two full-width, centred TextViews: a label on top and a value
 * below, both created in the constructor with fixed starting text.
 */
package com.valrario.bike.component.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrackData extends LinearLayout {

    private TextView unitTv;
    private TextView valueTv;

    /**
     * The two TextViews are added in this order, so the label is always drawn above the value.
     */
    public TrackData(Context context, AttributeSet attrs) {
        super(context, attrs);

        unitTv = new TextView(context);
        valueTv = new TextView(context);

        unitTv.setText("里程");
        valueTv.setText("15");
        unitTv.setGravity(Gravity.CENTER_HORIZONTAL);
        valueTv.setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        addView(unitTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(valueTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setText(String string) {

    }

    public void setTextColor(int color) {

    }
}
