/*
 * Shows riding segments for one device in an expandable list, and shows a shared map in the child
 * row of each group. onCreateView inflates the list and a separate map layout, sets up the map,
 * and wires the list so that opening one group closes the others and requests track points.
 * initData starts a day request. The first day's segments in its reply refill mListItem and
 * refresh the adapter. The single BikeMapView is moved into each child row the adapter creates,
 * and its resume, pause and destroy calls follow the fragment's own.
 */
package com.valrario.bike.ui.test;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.valrario.bike.R;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.transport.http.model.request.bike.data.DayDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.bike.ui.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainTabFragment extends BaseFragment implements View.OnClickListener{
    private ExpandableListView mList;
    private AMap mAMap;
    private BikeMapView mMap;
    private ViewGroup mMapView;

    private MyAdapter mAdapter;

    /**
     * Rows shared with MyAdapter by reference: first is the group title, second the calorie text.
     * setDataList clears and refills this same list instead of replacing it, so the adapter's
     * reference stays valid.
     */
    private ArrayList<Pair<String, String>> mListItem = new ArrayList<Pair<String, String>>();

    /**
     * Date and device id sent with the day request in ndayBefore.
     */
    private String mData = "2015-03-03";
    private String mImei = "100001";

    /**
     * Number of days asked for in each day request, passed to setNum.
     */
    private final int mStep = 5;
    private ImageView mShareAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout_ attributes are not applied here.
        mRootView = inflater.inflate(R.layout.main_slide_layout, null);
        // The map layout is inflated on its own and not attached; getChildView later moves its
        // BikeMapView into a list row.
        mMapView = (ViewGroup)inflater.inflate(R.layout.main_slide_map_layout, null);
        mMap = (BikeMapView)mMapView.findViewById(R.id.mapview);
        // The map gets the saved state before getAMap is read, and setUpMap below needs mAMap to
        // be set.
        mMap.init(savedInstanceState);
        mAMap = mMap.getAMap();

        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the small map adds a MapFragment through the activity's fragment
                // manager, with no container id and a null tag.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(new MapFragment(), null).commit();
            }
        });

        setUpMap();

        mList = (ExpandableListView)mRootView.findViewById(R.id.listview);

        // The adapter holds mListItem itself, so later refills show after notifyDataSetChanged
        // without a new adapter.
        mAdapter = new MyAdapter(mListItem);
        // No group indicator arrow is drawn for the groups.
        mList.setGroupIndicator(null);
        mList.setAdapter(mAdapter);


        mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int i) {
                // Keep only one group expanded; load the track of the expanded one
                for (int j= 0; j<mListItem.size(); j++) {
                    // Each index other than i is collapsed; when j reaches i the track request is
                    // made, once per expansion.
                    if (i != j)
                        mList.collapseGroup(j);
                    else {

                        // The request does not use i; testSpots builds it only from its own fixed
                        // values.
                        testSpots();

                    }
                }
            }

        });

        return mRootView;
    }

    /**
     * Draws one of two fixed polylines on mAMap as a walk route. Each polyline goes into a single
     * WalkStep of a WalkPath so that WalkRouteOverlay can render it, with the first and last
     * points passed as start and end.
     */
    private void spots(int flag) {
        WalkPath walkPath = new WalkPath();

        List<WalkStep> steps = new ArrayList<WalkStep>();
        WalkStep step = new WalkStep();

        List<LatLonPoint> llps = new ArrayList<LatLonPoint>();
        WalkRouteOverlay walkRouteOverlay;

        // Example: flag 4 gives 4 % 2 == 0 and the three-point line; flag 3 gives the eight-point
        // line. A negative odd flag gives -1 and also takes the else branch.
        if (flag % 2 == 0) {
            llps.add(new LatLonPoint(39.907, 116.380));
            llps.add(new LatLonPoint(39.90701, 116.390));
            llps.add(new LatLonPoint(39.907, 116.399));
            step.setPolyline(llps);
            steps.add(step);
            walkPath.setSteps(steps);
            walkRouteOverlay = new WalkRouteOverlay(getActivity(), mAMap, walkPath, new LatLonPoint(39.907, 116.380), new LatLonPoint(39.907, 116.399));
        } else {
            llps.add(new LatLonPoint(39.907564, 116.399353));
            llps.add(new LatLonPoint(39.907613, 116.403966));
            llps.add(new LatLonPoint(39.906510, 116.406412));

            llps.add(new LatLonPoint(39.906329, 116.407592));
            llps.add(new LatLonPoint(39.903679, 116.404052));
            llps.add(new LatLonPoint(39.902510, 116.401584));

            llps.add(new LatLonPoint(39.902494, 116.407249));
            llps.add(new LatLonPoint(39.906148, 116.413472));
            step.setPolyline(llps);
            steps.add(step);
            walkPath.setSteps(steps);
            walkRouteOverlay = new WalkRouteOverlay(getActivity(), mAMap, walkPath, new LatLonPoint(39.907564, 116.399353), new LatLonPoint(39.906148, 116.413472));
        }


        walkRouteOverlay.removeFromMap();
        walkRouteOverlay.addToMap();
        // zoomToSpan runs after addToMap, so the camera is fitted to the route that was just
        // drawn.
        walkRouteOverlay.zoomToSpan();
    }

    @Override
    protected void initView() {
        // share_action is looked up in mRootView, so this needs onCreateView to have set mRootView
        // first.
        mShareAction = (ImageView)mRootView.findViewById(R.id.share_action);
        mShareAction.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Loading starts with the multi-day request; its reply fills the list.
        ndayBefore();
    }

    private void setDataInfo(BikeDayInfo info) {
    }

    /**
     * Rebuilds the rows in place. Each title is the start time without its first 13 characters, a
     * dash, the end time, the hours and the km. The child text is the calorie count. Example:
     * timeLen 1.5 and distance 12 give a title ending in " 骑行1.5小时 12km". A start time shorter
     * than 13 characters makes substring throw StringIndexOutOfBoundsException.
     */
    private void setDataList(ArrayList<BikeSegment> bikeSegments) {
        if (mListItem != null) {
            mListItem.clear();
        }
        for (int i = 0; i < bikeSegments.size(); i ++) {
            mListItem.add(new Pair<String, String>(bikeSegments.get(i).getStartTime().substring(13, bikeSegments.get(i).getStartTime().length()) + '-' + bikeSegments.get(i).getEndTime() + " 骑行" + bikeSegments.get(i).getTimeLen() + "小时 " + bikeSegments.get(i).getDistance() + "km", bikeSegments.get(i).getCalori() + "卡路里"));
        }
        // mAdapter is null until onCreateView runs; a reply that arrives earlier only fills the
        // list, which the adapter shows once it is built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Styles the location marker and turns off the location button, the zoom controls and the
     * scroll and zoom gestures, so the map in a list row does not pan or zoom by touch.
     * getChildView calls it again each time a map row is bound.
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
        mAMap.getUiSettings().setScrollGesturesEnabled(false);
        mAMap.getUiSettings().setZoomGesturesEnabled(false);
        mAMap.setMyLocationEnabled(false);
        mAMap.setMyLocationType(2);
    }

    /**
     * Asks for mStep days ending at mData for mImei. Only the first returned day is shown; an
     * empty list clears the rows.
     */
    private void ndayBefore() {

        // The service is looked up by class in ServiceManager, and the reply comes back through a
        // UICallbackListener bound to this fragment.
        BikeDataService bds = ServiceManager.getInstance().getService(BikeDataService.class);
        DayDownNRequest request = new DayDownNRequest();
        request.setDate(mData);
        request.setImei(mImei);
        request.setNum(mStep);

        bds.fetchBikeDayN(request, new UICallbackListener(MainTabFragment.this) {

            @Override
            public void handleError(ErrorCode ec) {

            }

            @Override
            public void handleSuccess(Object data) {
                // The cast checks only the raw Data type; a reply with other element types fails
                // later, where an element is read as BikeData or BikeDayInfo.
                showDayInfo((Data<ArrayData<BikeData<BikeDayInfo>>>) data);
            }

            private void showDayInfo(Data<ArrayData<BikeData<BikeDayInfo>>> n) {
                Log.d("testBikeDayN", "n = " + n.getData().getList());
                // An empty reply shows an empty list.
                if (n.getData().getList().isEmpty()) {
                    setDataList(new ArrayList<BikeSegment>());
                    return;
                }
                setDataInfo(n.getData().getList().get(0).getInfo());
                setDataList(n.getData().getList().get(0).getList());
            }
        });
    }

    /**
     * Requests track points for a fixed hour window, date and device id, whichever group was
     * opened, and draws the first three points returned as a walk route.
     */
    private void testSpots() {
        Log.d("asdasd", "begin get point");
        SpotsRequest request = new SpotsRequest();
        request.setStartTime("15:00:00");
        request.setBegin("15:00:00");
        request.setEnd("16:00:00");
        request.setDate("2015-02-06");
        request.setImei("100001");
        ServiceManager.getInstance().getService(BikeDataService.class).fetchSpot(request, new UICallbackListener(this) {
            @Override
            public void handleSuccess(Object data) {
                // The reply is cast to a LinkedList of LatLng; drawSpots reads indices 0, 1 and 2
                // by get, and each get walks the linked list.
                drawSpots((LinkedList<LatLng>)data);
            }

            private void drawSpots(LinkedList<LatLng> spots) {
                if (spots.size() < 3) {
                    return;
                }
                // Only the first three points are used. Example: a reply of 50 points draws a line
                // through points 0, 1 and 2, with point 0 as start and point 2 as end; points 3 to
                // 49 are ignored.
                WalkPath walkPath = new WalkPath();

                List<WalkStep> steps = new ArrayList<WalkStep>();
                WalkStep step = new WalkStep();

                List<LatLonPoint> llps = new ArrayList<LatLonPoint>();
                // LatLonPoint takes latitude first. Replies with fewer than three points are not
                // drawn.
                llps.add(new LatLonPoint(spots.get(0).latitude, spots.get(0).longitude));
                llps.add(new LatLonPoint(spots.get(1).latitude, spots.get(1).longitude));
                llps.add(new LatLonPoint(spots.get(2).latitude, spots.get(2).longitude));
                step.setPolyline(llps);
                steps.add(step);
                walkPath.setSteps(steps);
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(getActivity(), mAMap, walkPath, new LatLonPoint(spots.get(0).latitude, spots.get(0).longitude), new LatLonPoint(spots.get(2).latitude, spots.get(2).longitude));
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                // zoomToSpan fits the camera to the three-point route after it has been added.
                walkRouteOverlay.zoomToSpan();
                Log.d("asdasd", "begin draw map");
            }

            @Override
            public void handleError(ErrorCode ec) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The map view is forwarded each resume and pause after super has run.
        mMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before super.onDestroyView is called.
        mMap.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_action:

                break;
            default:
                break;
        }
    }

    /**
     * Shows each mListItem pair as a group with one child. The group row shows both strings, and
     * the child row holds the shared map. Ids are positions, and hasStableIds returns true.
     */
    private class MyAdapter extends BaseExpandableListAdapter {
        private ArrayList<Pair<String, String>> mItem;

        /**
         * Leaves mItem null, so counts and items can only be read after the list constructor has
         * been used.
         */
        public MyAdapter() {
            super();
        }

        public MyAdapter(ArrayList<Pair<String, String>> listItem) {
            mItem = listItem;
        }

        @Override
        public int getGroupCount() {
            return mItem.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Every group has exactly one child, the map row.
            return 1;
        }

        @Override
        public Object getGroup(int i) {
            return mItem.get(i).first;
        }

        @Override
        public Object getChild(int i, int i2) {
            // The child value is the pair's second string; getChildView does not read it, since
            // that row shows the map.
            return mItem.get(i).second;
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i2) {
            return i2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
            TextView text1;
            TextView text2;
            View view;
            if (null == convertView) {
                view = new LinearLayout(getActivity());
                ((LinearLayout)view).setOrientation(LinearLayout.VERTICAL);
                text1 = new TextView(getActivity());
                text1.setTag("text1");
                text1.setTextColor(Color.BLACK);
                text1.setText(mItem.get(i).first);
                ((LinearLayout) view).addView(text1);

                text2 = new TextView(getActivity());
                text2.setTag("text2");
                text2.setTextColor(Color.BLACK);
                text2.setText(mItem.get(i).second);
                ((LinearLayout) view).addView(text2);
            } else {
                view = convertView;
                text1 = (TextView)((LinearLayout) view).findViewWithTag("text1");
                text1.setText(mItem.get(i).first);

                text2 = (TextView)((LinearLayout) view).findViewWithTag("text2");
                text2.setText(mItem.get(i).second);
            }

            return view;
        }

        @Override
        public View getChildView(int i, int i2, boolean b, View convertView, ViewGroup viewGroup) {
            View view;

            // Only a newly built row takes the map. A view can have just one parent, so the map's
            // current parent is emptied with removeAllViews, which drops every child of that
            // parent and not only the map. The map then goes into a full-width row 1000 pixels
            // high.
            if (null == convertView) {
                // Move the shared map view into the new child row
                ((ViewGroup)mMap.getParent()).removeAllViews();
                view = new LinearLayout(getActivity());
                ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1000);
                view.setLayoutParams(params);
                ((LinearLayout)view).addView(mMap);
            } else {
                view = convertView;
            }
            // Map settings are applied again on every bind, new or recycled.
            setUpMap();

            return view;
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
            // Returning false marks the map row as not selectable.
            return false;
        }
    }
}
