/*
 * Three-button day/week/month switcher that swaps fragments inside the host's main content
 * container. Each button carries its TabType as a view tag. The shared click handler reads that
 * tag, asks switchToTab to change the fragment, and then reports the type to the registered
 * listener. The button highlight and the remembered current type change only through setTabView,
 * so callers must invoke it to keep the buttons and the skip-if-current check in step.
 * setFragmentManager must be called before any click that leads to a fragment change.
 */
package com.valrario.bike.ui.data.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrario.bike.R;
import com.valrario.bike.ui.data.fragment.info.BikeDataByDayFragment;
import com.valrario.bike.ui.data.fragment.info.BikeDataByMonthFragment;
import com.valrario.bike.ui.data.fragment.info.BikeDataByWeekFragment;

public class BikeDataInfoTabLayout extends LinearLayout implements View.OnClickListener {
    /**
     * The constant names match the fragment tags used in changeFragment and switchToTab.
     */
    public static enum TabType {
        DAY, WEEK, MONTH;
    }

    public static interface OnSwitchTabListener {
        public void onTabSelected(TabType type);
    }

    /**
     * By day button
     */
    private Button mBtnByDay;

    /**
     * By week button
     */
    private Button mBtnByWeek;

    /**
     * By month button
     */
    private Button mBtnByMonth;

    /**
     * Current tab type
     */
    private TabType mCurrentType = TabType.DAY;

    /**
     * On switch tab listener
     */
    private OnSwitchTabListener mListener;

    /**
     * Fragment manager
     */
    private FragmentManager mFManager;

    public BikeDataInfoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.bike_data_info_tab_layout, this, false);
        addView(view);

        mBtnByDay = (Button) view.findViewById(R.id.bike_data_tab_by_day);
        // onClick casts this tag back to TabType, so every button wired to this listener needs
        // one.
        mBtnByDay.setTag(TabType.DAY);
        mBtnByWeek = (Button) view.findViewById(R.id.bike_data_tab_by_week);
        mBtnByWeek.setTag(TabType.WEEK);
        mBtnByMonth = (Button) view.findViewById(R.id.bike_data_tab_by_month);
        mBtnByMonth.setTag(TabType.MONTH);

        mBtnByDay.setOnClickListener(this);
        mBtnByWeek.setOnClickListener(this);
        mBtnByMonth.setOnClickListener(this);
    }

    /**
     * Set fragment manager
     *
     * @param manager
     */
    public void setFragmentManager(FragmentManager manager) {
        mFManager = manager;
    }

    /**
     * Set on switch tab listener
     *
     * @param listener
     */
    public void setOnSwitchTabListener(OnSwitchTabListener listener) {
        mListener = listener;
    }

    /**
     * Set tab view
     *
     * @param type
     */
    public void setTabView(TabType type) {
        // Every button is first reset to its grey drawable, so exactly one ends up dark after the
        // switch below.
        mBtnByDay.setBackgroundResource(R.drawable.button_grey_bg_left_radius);
        mBtnByWeek.setBackgroundResource(R.drawable.button_grey_bg_no_radius);
        mBtnByMonth.setBackgroundResource(R.drawable.button_grey_bg_right_radius);

        switch (type) {
            case DAY:
                mBtnByDay.setBackgroundResource(R.drawable.block_darkbg_left_radius);
                break;

            case WEEK:
                mBtnByWeek.setBackgroundResource(R.drawable.block_darkbg_no_radius);
                break;

            case MONTH:
                mBtnByMonth.setBackgroundResource(R.drawable.block_darkbg_right_radius);
                break;
        }

        // The only place mCurrentType changes; switchToTab compares against this value.
        mCurrentType = type;
    }

    /**
     * Change current fragment view
     *
     * @param fragmentTag
     */
    private void changeFragment(String fragmentTag) {
        // Fragments are found by tag in the manager. A tab opened once therefore stays added and
        // is only hidden and shown afterwards, which keeps its state.
        Fragment exists = mFManager.findFragmentByTag(fragmentTag);
        FragmentTransaction ft = mFManager.beginTransaction();

        if (exists != null) {
            // All three tagged fragments are hidden before the target is shown, so among them only
            // the target stays visible.
            Fragment dayFrag = mFManager.findFragmentByTag("DAY");
            Fragment weekFrag = mFManager.findFragmentByTag("WEEK");
            Fragment monthFrag = mFManager.findFragmentByTag("MONTH");

            if (dayFrag != null) {
                ft.hide(dayFrag);
            }

            if (weekFrag != null) {
                ft.hide(weekFrag);
            }

            if (monthFrag != null) {
                ft.hide(monthFrag);
            }

            ft.show(exists);
            // commit schedules the transaction, which runs asynchronously on the main thread
            // rather than at once.
            ft.commit();

        } else {
            Fragment dayFrag = mFManager.findFragmentByTag("DAY");
            Fragment weekFrag = mFManager.findFragmentByTag("WEEK");
            Fragment monthFrag = mFManager.findFragmentByTag("MONTH");

            if (dayFrag != null) {
                ft.hide(dayFrag);
            }

            if (weekFrag != null) {
                ft.hide(weekFrag);
            }

            if (monthFrag != null) {
                ft.hide(monthFrag);
            }

            // On a first visit a new fragment is added to bike_data_main_content under the same
            // tag, so later lookups find it. An unknown tag only hides the others.
            if ("DAY".equals(fragmentTag)) {
                ft.add(R.id.bike_data_main_content, new BikeDataByDayFragment(), "DAY");
            } else if ("WEEK".equals(fragmentTag)) {
                ft.add(R.id.bike_data_main_content, new BikeDataByWeekFragment(), "WEEK");
            } else if ("MONTH".equals(fragmentTag)) {
                ft.add(R.id.bike_data_main_content, new BikeDataByMonthFragment(), "MONTH");
            }
            ft.commit();
        }
    }

    /**
     * Switch to another
     *
     * @param type
     */
    public void switchToTab(TabType type) {
        // Asking for the tab last recorded by setTabView does nothing. With the default DAY,
        // tapping the day button first adds no fragment at all.
        if (mCurrentType != type) {
            switch (type) {
                case DAY:
                    changeFragment("DAY");
                    break;

                case WEEK:
                    changeFragment("WEEK");
                    break;

                case MONTH:
                    changeFragment("MONTH");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is notified even when switchToTab skipped the change because the type was
        // already current.
        TabType type = (TabType) v.getTag();
        switchToTab(type);
        if (mListener != null) {
            mListener.onTabSelected(type);
        }
    }
}
