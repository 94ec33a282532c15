/*
 * Compound view that shows a ride's distance, time and calories with their unit labels, plus a
 * description line with a carbon figure derived from the distance. Callers push values in through
 * the setters. setKmValue also keeps the whole-number distance that buildDescText later turns into
 * the carbon figure, so the km value should be set before the description is built. setInShare
 * switches the view into a share mode: it hides the normal description and separator, and later
 * description text goes to the share text view instead. The colour, unit and visibility methods
 * only restyle the child views looked up in the constructor.
 */
package com.valrario.bike.ui.data.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;

import java.text.DecimalFormat;

public class BikeDataInfoLayout extends LinearLayout {

    /**
     * Km Text view
     */
    private TextView mTvKm;

    /**
     * Hour Text view
     */
    private TextView mTvHour;

    /**
     * Kcal Text view
     */
    private TextView mTvKCal;

    /**
     * Desc text
     */
    private TextView mTvDesc;

    /**
     * Km unit
     */
    private TextView mTvKmUnit;

    /**
     * Hour unit
     */
    private TextView mTvHourUnit;

    /**
     * Kcal unit
     */
    private TextView mTvKCalUnit;

    /**
     * Desc text start
     */
    private String mDescStart;

    /**
     * Left image
     */
    private View mLeftImg;

    /**
     * Right image
     */
    private View mRightImg;

    /**
     * Whole-number distance parsed from the last setKmValue string, truncated toward zero. It
     * stays 0 until set, which makes buildDescText show a carbon figure of "0".
     */
    private int mKm;

    private int mKCal;

    private ViewGroup mVgShareDescLayout;
    private TextView mTvShareDesc;

    /**
     * Set by setInShare and never cleared in this class; it decides which text view the
     * buildDescText overloads write to.
     */
    private boolean mInShare = false;

    private View mSplit;

    private TextView mTvSegmentTime;

    private LinearLayout mLlBikeinfoBackground;

    private ViewGroup mVgDescLayout;

    public BikeDataInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // this layout's child. Every field below is looked up inside it, and an id absent from the
        // layout leaves that field null.
        View view = LayoutInflater.from(context).inflate(R.layout.bike_data_info_layout, this, false);
        addView(view);
        mTvHour = (TextView) view.findViewById(R.id.data_info_hour);
        mTvKm = (TextView) view.findViewById(R.id.data_info_km);
        mTvKCal = (TextView) view.findViewById(R.id.data_info_kcal);
        mTvDesc = (TextView) view.findViewById(R.id.data_info_desc);

        mTvHourUnit = (TextView) view.findViewById(R.id.data_info_hour_text);
        mTvKmUnit = (TextView) view.findViewById(R.id.data_info_km_text);
        mTvKCalUnit = (TextView) view.findViewById(R.id.data_info_kcal_text);

        mLeftImg = view.findViewById(R.id.data_info_text_left_icon);
        mRightImg = view.findViewById(R.id.data_info_text_right_icon);

        // Fetched once at construction and reused as the prefix of every description built later.
        mDescStart = context.getResources().getString(R.string.bike_data_desc_start);

        mVgShareDescLayout = (ViewGroup) view.findViewById(R.id.bike_data_info_share_layout);
        mTvShareDesc = (TextView) view.findViewById(R.id.data_info_share_desc);

        mSplit = view.findViewById(R.id.bike_data_info_split);

        mTvSegmentTime = (TextView) view.findViewById(R.id.segment_time);
        mLlBikeinfoBackground = (LinearLayout) view.findViewById(R.id.bikeinfo_background);

        mVgDescLayout = (ViewGroup) view.findViewById(R.id.bike_data_info_desc_layout);
    }

    public void showTotalUnit() {
        mTvKmUnit.setText(getContext().getResources().getString(R.string.bike_data_total_km_unit));
        mTvHourUnit.setText(getContext().getResources().getString(R.string.bike_data_total_time_unit));
        mTvKCalUnit.setText(getContext().getResources().getString(R.string.bike_data_total_kcal_unit));
    }

    /**
     * A null drawable clears the background. When the background container is absent from the
     * layout, the call does nothing.
     */
    public void setBikeinfoBackground(Drawable background) {
        if (background != null && mLlBikeinfoBackground != null) {
            mLlBikeinfoBackground.setBackground(background);
        } else if (mLlBikeinfoBackground != null) {
            mLlBikeinfoBackground.setBackground(null);
        }
    }

    public void justShowData() {
        // Looks up the same separator and description views held in mSplit and mVgDescLayout and
        // hides them, leaving only the three figures.
        findViewById(R.id.bike_data_info_split).setVisibility(GONE);
        findViewById(R.id.bike_data_info_desc_layout).setVisibility(GONE);
    }

    public void showLeftRightImage() {
        mLeftImg.setVisibility(VISIBLE);
        mRightImg.setVisibility(VISIBLE);
    }

    /**
     * Takes a color resource id and resolves it before applying it to the three value views;
     * setDataTextColor takes an already resolved color value instead.
     */
    public void setDataTextColorRes(int data) {
        int color = getContext().getResources().getColor(data);
        mTvKm.setTextColor(color);
        mTvHour.setTextColor(color);
        mTvKCal.setTextColor(color);
    }

    public void setDataTextColor(int color) {
        mTvKm.setTextColor(color);
        mTvHour.setTextColor(color);
        mTvKCal.setTextColor(color);
    }

    /**
     * Resource-id variant for the three unit labels; setUnitTextColor takes a resolved color
     * value.
     */
    public void setUnitTextColorRes(int color) {
        int textColor = getContext().getResources().getColor(color);
        mTvKmUnit.setTextColor(textColor);
        mTvHourUnit.setTextColor(textColor);
        mTvKCalUnit.setTextColor(textColor);
    }

    public void setUnitTextColor(int color) {
        mTvKmUnit.setTextColor(color);
        mTvHourUnit.setTextColor(color);
        mTvKCalUnit.setTextColor(color);
    }

    /**
     * Call this before buildDescText so the description lands in the share view, because the
     * normal description container is hidden from here on.
     */
    public void setInShare() {
        mInShare = true;
        mVgShareDescLayout.setVisibility(VISIBLE);
        mVgDescLayout.setVisibility(GONE);
        mSplit.setVisibility(GONE);
    }

    private void measureTextOffset() {
        // With the left icon gone, the description's top margin is set to zero. The cast requires
        // the description's parent in the layout to be a RelativeLayout.
        if (mLeftImg.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvDesc.getLayoutParams();
            params.topMargin = 0;
        }
    }

    public void buildDescText() {
        measureTextOffset();

        TextView tv;
        if (mInShare) {
            tv = mTvShareDesc;
        } else {
            tv = mTvDesc;
        }

        // Worked example: after setKmValue("10.6"), mKm is 10, and computeCarbon gives 10 × 8 /
        // 236 ≈ 0.339, formatted as "0.34". That figure fills the carbon string resource after the
        // prefix, and two spaces pad each end.
        tv.setText("  " + mDescStart + getContext().getResources().getString(R.string.bike_data_desc_carbon, String.valueOf(
                computeCarbon(mKm))) + "  ");
    }

    public void buildDescDateText(String text) {
        mTvSegmentTime.setText(text);
    }

    /**
     * Same routing as the no-argument version, but the caller's title goes before the prefix and
     * no padding spaces are added.
     */
    public void buildDescText(String title) {
        measureTextOffset();

        TextView tv;
        if (mInShare) {
            tv = mTvShareDesc;
        } else {
            tv = mTvDesc;
        }

        tv.setText(title + mDescStart + getContext().getResources().getString(R.string.bike_data_desc_carbon, String.valueOf(
                computeCarbon(mKm))));
    }

    public void setHourValue(long value) {
        // The long is handed to DateUtils.formatDuration, which decides its unit and output
        // format.
        String valueStr = DateUtils.formatDuration(value);
        mTvHour.setText(valueStr);
    }

    public void setHourValue(String value) {
        mTvHour.setText(value);
    }

    public void setKmValue(String value) {
        // Parsed as a float and then truncated, so "7.9" stores 7. A null or non-numeric string
        // throws before the text is set.
        mKm = Float.valueOf(value).intValue();
        mTvKm.setText(value);
    }

    public void setKCalValue(String value) {
        // Same parsing as setKmValue: "123.6" stores 123, while the view shows the original
        // string.
        mKCal = Float.valueOf(value).intValue();
        mTvKCal.setText(value);
    }

    public void setKCalValueSize(int dimensionId) {
        int textSize = getResources().getDimensionPixelSize(dimensionId);
        // The dimension is already resolved to pixels, so it is applied in px units.
        mTvKCal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setDesc(String value) {
        // Writes only the normal description view, even in share mode, padded with two spaces on
        // each side like buildDescText.
        mTvDesc.setText("  " + value + "  ");
    }

    /**
     * 计算碳排放: 数值*8/236, 非零且小于0.01时按0.01计, 保留两位小数
     */
    private String computeCarbon(int minute) {
        // Example: 50 gives 400 / 236 ≈ 1.6949, shown as "1.69". An exact zero returns the plain
        // string "0" with no decimals.
        double carbon = minute * 8.0 / 236.0;
        String carbonStr;
        if (carbon == 0) {
            carbonStr = String.valueOf(0);
        } else {
            if (carbon > 0 && carbon < 0.01) {
                carbon = 0.01;
            }
            // The ##0.00 pattern keeps at least one integer digit and exactly two decimals,
            // rounding in DecimalFormat's default HALF_EVEN mode.
            DecimalFormat decimalFormat1 = new DecimalFormat("##0.00");
            carbonStr = decimalFormat1.format(carbon);
        }
        return carbonStr;
    }
}
