/*
 * Shows ten placeholder groups in an expandable list, and one AMap MapView is shared by the single
 * child row of each group. onCreateView fills mData, inflates the list and a separate map layout,
 * sets up the map, and wires the list so that only one group is open at a time. The adapter moves
 * the map into each newly created child row. On every bind it centres the map on a fixed point,
 * with a zoom level taken from the group position. Child and map taps only show toasts, and the
 * map's lifecycle calls follow the fragment's resume, pause and view destruction.
 */
package com.valrario.bike.ui.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.valrario.bike.R;

import java.util.ArrayList;

public class SlideDrawFragment extends Fragment {
    /**
     * Group labels that MyAdapter reads; onCreateView fills them.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    private ExpandableListView listView;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Layout inflated on its own to hold the map at first; getChildView casts the map's parent to
     * LinearLayout, which holds for this root and for the child rows it builds.
     */
    private LinearLayout layout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_slide_layout, null);

        // Refills mData each time the view is created, so recreating the view on the same fragment
        // keeps the same ten groups.
        mData.clear();
        // Labels run from Group 0 to Group 9.
        for (int i = 0; i < 10; i++)
            mData.add("Group " + i);


        layout = (LinearLayout)inflater.inflate(R.layout.main_slide_map_layout, null);
        mMapView = (MapView)layout.findViewById(R.id.mapview);
        // MapView.onCreate gets the saved state before getMap is read and before the lifecycle
        // calls in onResume.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        setUpMap();

        listView = (ExpandableListView)root.findViewById(R.id.listview);

        // The adapter reads mData directly and is not kept in a field.
        listView.setAdapter(new MyAdapter());

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int i) {
                // Keep only one group expanded
                for (int j=0; j<mData.size(); j++) {
                    if (i != j)
                        listView.collapseGroup(j);
                }
            }

        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long l) {
                Toast.makeText(getActivity(), "Child Click", Toast.LENGTH_LONG).show();
                // Returning true reports the click as handled.
                return true;
            }
        });

        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Toast.makeText(getActivity(), "Map Click", Toast.LENGTH_LONG).show();
            }
        });

        return root;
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
        mMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Styles the location marker and turns off the location button, the zoom controls and all
     * gestures, so the map in a list row does not pan or zoom by touch. It runs once, from
     * onCreateView.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.strokeWidth(1);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setAllGesturesEnabled(false);
        mAMap.setMyLocationEnabled(false);
        mAMap.setMyLocationType(2);
    }

    /**
     * Exposes mData as groups with one child each. Group id, child id and child value are all the
     * group position.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView text;
            View view;
            if (null == convertView) {
                view = new LinearLayout(getActivity());
                ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
                text = new TextView(getActivity());
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setText(getGroup(groupPosition).toString());
                ((LinearLayout) view).addView(text);
            } else {
                view = convertView;
                text = (TextView)((LinearLayout) view).findViewWithTag("text");
                text.setText(getGroup(groupPosition).toString());
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View ret;

            // Only a newly built row takes the map. Its current parent is cleared with
            // removeAllViews, which drops every child of that parent, and the map goes into a
            // full-width row 1000 pixels high.
            if (null == convertView) {
                // Move the shared map view into the new child row
                ((LinearLayout)mMapView.getParent()).removeAllViews();
                ret = new LinearLayout(getActivity());
                ((LinearLayout)ret).setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000);
                ret.setLayoutParams(params);
                ((LinearLayout)ret).addView(mMapView);
            } else {
                ret = convertView;
            }
            // Each bind, new or recycled, centres the camera on this fixed point with zoom
            // groupPosition + 10. Example: group 0 zooms to 10, group 3 to 13 and group 9 to 19.
            LatLng latlng = new LatLng(39.907564, 116.399353);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, groupPosition + 10));

            return ret;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report themselves as not selectable.
            return false;
        }
    }
}
