/*
 * Shows a BikeMapView on its own, inflated from the same map layout the main tab uses. The map
 * gets the saved state when the view is created, and it is resumed, paused and destroyed along
 * with the fragment's view. initView and initData do nothing.
 */
package com.valrario.bike.ui.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.valrario.bike.R;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.ui.base.fragment.BaseFragment;

public class MapFragment extends BaseFragment {
    private BikeMapView mMapView;
    private AMap mAmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the map is found inside this root.
        mRootView = inflater.inflate(R.layout.main_slide_map_layout, null);

        mMapView = (BikeMapView)mRootView.findViewById(R.id.mapview);
        mMapView.init(savedInstanceState);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before super.onDestroyView is called.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
