/*
 * Wraps an AMap MapView in a FrameLayout as an abstract base for a track-recording map, forwarding
 * host lifecycle calls to the map and saving or loading GPS track spots for the current segment.
 * The host must call initAndOnSaveInstanceState before other map use, because it runs
 * MapView.onCreate, obtains the AMap and styles the location layer. Track spots go through
 * PersistenceManager's TrackSpotDto DAO, keyed by segmentId, either directly or through a
 * LocationInsertCallback set with setLocationCallback. Subclasses supply location icon updates and
 * location request handling, and the listener methods here are empty or forwarding.
 */
package com.valrario.bike.component.view.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.valrario.bike.R;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.ui.stopwatch.gps.RecordHelperFragment;
import com.valrario.bike.ui.track.TrackSpotPayload;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public abstract class TrackMapViewStub extends FrameLayout implements AMapLocationListener {
    public static final String TAG = "TrackMapView";

    /**
     * Null until initAndOnSaveInstanceState gets it from mapView; initMap reads it, so it must not
     * run earlier.
     */
    protected AMap aMap;
    protected LocationManagerProxy mAMapLocationManager;

    protected boolean trackingStatus = false;
    protected MapView mapView;
    /**
     * Segment that queryTracks() loads and insertInto writes; this class never assigns it, so it
     * stays 0 unless a subclass sets it.
     */
    protected long segmentId;
    protected LatLng recentLatLng;

    protected LinkedList<LatLng> mLatlngList = new LinkedList<LatLng>();
    protected Activity mActivity;
    private RecordHelperFragment.LocationInsertCallback mLocationDataCallabck;

    /**
     * The MapView is built from the same attributes and fills this frame. It stays unusable until
     * initAndOnSaveInstanceState calls its onCreate.
     */
    public TrackMapViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context, attrs);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLocationCallback(RecordHelperFragment.LocationInsertCallback mLocationDataCallabck) {
        this.mLocationDataCallabck = mLocationDataCallabck;
    }

    protected abstract void updateLocationIcon(AMapLocation aMapLocation);

    protected abstract void removeLocationUpdate();

    protected abstract void requestLocation();

    /**
     * 是否已有轨迹点记录
     */
    protected boolean queryTracks(long segId) {
        // Loads every TrackSpotDto row and returns true when at least one exists; a SQLException
        // is printed and reported as false.
        List<TrackSpotDto> t = null;
        try {
            t = PersistenceManager.getInstance().getDBHelper().getBasicDao(TrackSpotDto.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return t != null && t.size() != 0;
    }

    /**
     * 查询当前segment的轨迹点，查询失败时返回null
     */
    public TrackSpotPayload queryTracks() {
        // A failed query leaves t null, so the method returns null. An empty result still returns
        // a payload, with an empty spot list.
        List<TrackSpotDto> t = null;
        TrackSpotPayload payload = new TrackSpotPayload();
        try {
            t = PersistenceManager.getInstance().getDBHelper().getBasicDao(TrackSpotDto.class)
                    .queryForEq("segmentId", segmentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (t == null) {
            payload.clearSpots();

        } else {
            payload.setDefaultDate();
            payload.setSpots(t);
            return payload;
        }
        return null;
    }

    /**
     * 通过callback对轨迹增加点
     */
    protected boolean insertByCallback(AMapLocation aMapLocation) {
        // setLocationCallback must have been called first, or this throws NullPointerException;
        // the result is whatever the callback reports.
        return mLocationDataCallabck.insertLocation(aMapLocation);
    }

    @Deprecated
    protected boolean insertInto(AMapLocation aMapLocation) {
        // Builds a spot from the fix: speed and altitude get fixed values, both accuracies take
        // getAccuracy(), and the ori coordinates copy lat and lng.
        TrackSpotDto trackspotDto = new TrackSpotDto();
        trackspotDto.segmentId = segmentId;
        // The time is the device clock at insertion, not a time taken from the fix.
        trackspotDto.ptime = System.currentTimeMillis();
        trackspotDto.speed = (float) 1.0;
        trackspotDto.altitude = 1;
        trackspotDto.address = aMapLocation.getAddress();// 定位的字符串地址描述
        trackspotDto.direction = aMapLocation.getBearing();//正北为0，0～360
        // A null, empty or non-numeric floor string becomes 0.
        String floor = aMapLocation.getFloor();
        try {
            trackspotDto.floor = Integer.valueOf(floor == null || floor.isEmpty() ? "0" : floor);
        } catch (NumberFormatException e) {
            trackspotDto.floor = 0;
        }
        trackspotDto.horAccuracy = aMapLocation.getAccuracy();
        trackspotDto.verAccuracy = aMapLocation.getAccuracy();
        trackspotDto.lat = aMapLocation.getLatitude();
        trackspotDto.lng = aMapLocation.getLongitude();
        trackspotDto.oriLat = aMapLocation.getLatitude();
        trackspotDto.oriLng = aMapLocation.getLongitude();

        // Becomes true only if the DAO call returns without a SQLException.
        boolean isSuccess = false;
        try {
            PersistenceManager.getInstance().getDBHelper().getBasicDao(TrackSpotDto.class)
                    .createIfNotExists(trackspotDto);

            isSuccess = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    private void initMap() {
        // Gives the my-location marker the app drawable and a 1 px black circle border, hides the
        // built-in location and zoom buttons, then turns the location layer on.
        MyLocationStyle mls = new MyLocationStyle();
        mls.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标

        mls.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        mls.strokeWidth(1.0f);// 设置边框宽度

        aMap.setMyLocationStyle(mls);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        mls.strokeWidth(1);
        aMap.setMyLocationType(2);

    }

    private void initLocationResource() {
    }

    public void initAndOnSaveInstanceState(Activity activity, Bundle savedInstanceState) {
        // MapView.onCreate must run before getMap and initMap; the Bundle is passed straight
        // through so the map can restore its state.
        mapView.onCreate(savedInstanceState);
        this.aMap = mapView.getMap();
        this.mActivity = activity;
        initMap();
        initLocationResource();
    }


    public long getSegmentId() {
        return segmentId;
    }

    public void setCurrStatus(boolean isRun, long segId) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void finish() {
    }

    public void draw() {
    }

    public void addPoint(LatLng latLng) {
    }


    /**
     * The host must forward its own onResume, onPause and onDestroy here, because the MapView
     * follows only the lifecycle calls it is given.
     */
    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();


        // The buffered points are dropped once the map is destroyed.
        mLatlngList.clear();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Assumes the platform passes an AMapLocation; any other Location type throws
        // ClassCastException here. The AMapLocation overload is empty in this class, so a fix does
        // nothing unless a subclass overrides it.
        this.onLocationChanged((AMapLocation) location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
