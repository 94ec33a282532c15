/*
 * A TrackMapViewStub subclass that records a live track. Each valid, non-repeated location fix is
 * appended to mLatlngList, and when insertByCallback returns true the newest segment is drawn.
 * start calls queryTracks for segmentId and requests location updates unless tracking is already
 * on; pause and finish remove updates and clear trackingStatus. The first valid fix while tracking
 * is off starts a new segment whose id is the current time in milliseconds.
 */
package com.valrario.bike.component.view.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.valrario.bike.R;
import com.valrario.bike.service.bike.data.BikeDataService;

import java.util.List;

public class TrackMapView extends TrackMapViewStub {


    public TrackMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绘制区域
     *
     * 最大矩形区域
     * @return LatLngBounds
     */
    private LatLngBounds getLatLngBounds() {
        // Reads only the first two entries returned by fetchMaxMin, and the bounds span those two
        // points.
        LatLngBounds.Builder b = LatLngBounds.builder();
        List<LatLng> ll = BikeDataService.fetchMaxMin(mLatlngList);
        b.include(new LatLng(ll.get(0).latitude, ll.get(0).longitude));
        b.include(new LatLng(ll.get(1).latitude, ll.get(1).longitude));
        return b.build();
    }

    @Override
    public void draw() {
        // Only logs; the track is drawn piece by piece from onLocationChanged instead.
        Log.e("TrackMapView", "draw");
    }

    private void drawSegmentRoute() {

    }

    @Override
    public long getSegmentId() {
        return segmentId;
    }


    /**
     * With one point this places a start marker. With two or more it refits the camera to the
     * whole track (100 px padding) and adds a 12 px line between just the last two points, so
     * repeated calls build the route one segment at a time. Example: points A, B, C add the line
     * C–B.
     */
    private void drawSingleLine() {
        // 永远只先画第一个点
        if (mLatlngList.size() > 0 && mLatlngList.size() < 2) {
            aMap.addMarker(new MarkerOptions()
                    .position(mLatlngList.get(0))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.share_start))));
        } else if (mLatlngList.size() >= 2 && aMap != null) {
            LatLngBounds bounds = getLatLngBounds();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            PolylineOptions polylineOpt = new PolylineOptions()
                    .add(mLatlngList.getLast(), mLatlngList.get(mLatlngList.size() - 2)).geodesic(true)
                    .color(Color.rgb(0xd7, 0x08, 0x05)).width(12);// 设置颜色

            aMap.addPolyline(polylineOpt);
        }
    }

    @Override
    protected void updateLocationIcon(AMapLocation amapLocation) {

    }

    @Override
    protected void requestLocation() {
        // The manager is created once and reused. Each call registers this view again for "lbs"
        // updates with interval argument 1000 and distance 0.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(mActivity);
        }
        mAMapLocationManager.requestLocationData("lbs", 1000, 0, this);
    }

    @Override
    protected void removeLocationUpdate() {
        // Callers check that the manager exists before calling this.
        mAMapLocationManager.removeUpdates(this);
    }

    /**
     * 添加一个位置点
     * @param loc
     */
    @Override
    public void addPoint(LatLng loc) {
        mLatlngList.addLast(loc);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        if (i == LocationProvider.AVAILABLE) {
            Toast.makeText(mActivity, "onStatusChanged AVAILABLE", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, "onStatusChanged UN-AVAILABLE", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix or (0, 0) is treated as having no fix, and the update is ignored.
        if (amapLocation == null || amapLocation.getLatitude() == 0 && amapLocation.getLongitude() == 0) {
            Toast.makeText(getContext(), "no network and no gps signal", Toast.LENGTH_SHORT).show();
            Log.v("TrackMapView", "onLocationChanged no network and no gps signal");
            return;
        }

        // The first valid fix while tracking is off opens a new segment identified by the current
        // time.
        if(!trackingStatus) {
            segmentId = System.currentTimeMillis();
            trackingStatus = true;
        }

        // 用户运动时实时展现定位点
        updateLocationIcon(amapLocation);

        recentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

        // A fix identical to the last stored point is dropped before it is appended or drawn, so
        // standing still adds no points.
        if(mLatlngList.size() != 0) {
            if (mLatlngList.getLast().equals(recentLatLng)) {
                return;
            }
        }

        mLatlngList.addLast(recentLatLng);

        // The point has already been stored by this stage; insertByCallback only decides whether
        // to draw it now.
        if (insertByCallback(amapLocation)) {
            drawSingleLine();
        }
    }

    @Override
    public void setCurrStatus(boolean trackingStatus, long segmentId) {
        this.trackingStatus = trackingStatus;
        this.segmentId = segmentId;
    }

    @Override
    public void start() {
        // Shows a toast when queryTracks returns false.
        if (queryTracks(segmentId)) {
            drawSegmentRoute();
        } else {
            Toast.makeText(getContext(), "its no cache...", Toast.LENGTH_SHORT).show();
        }

        if (!trackingStatus) {
            requestLocation();
        } else {
            Toast.makeText(getContext(), "its tracking...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void pause() {
        // The manager is kept, so a later requestLocation reuses it.
        if (mAMapLocationManager != null) {
            removeLocationUpdate();
        }
        trackingStatus = false;
    }

    @Override
    public void finish() {
        if (mAMapLocationManager != null) {
            removeLocationUpdate();
        }
        // Same steps as pause in this class.
        trackingStatus = false;
    }
}
