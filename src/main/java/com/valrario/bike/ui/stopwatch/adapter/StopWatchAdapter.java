/*
 * Pager adapter that serves fragments from a caller-supplied list, so the page count and order
 * always match that list.
 */
package com.valrario.bike.ui.stopwatch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 秒表界面适配器
 */
public class StopWatchAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public StopWatchAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        // The list is stored by reference, not copied, so later changes to it show through getItem
        // and getCount after notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as removed on each notifyDataSetChanged, so the pager
        // destroys and rebuilds all pages instead of keeping old fragments.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
