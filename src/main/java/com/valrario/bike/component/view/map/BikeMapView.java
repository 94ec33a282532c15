/*
 * Wraps an AMap MapView in a LinearLayout, keeps a list of track points and draws them as a red
 * polyline with start and end markers, and can feed location fixes to the map's my-location layer.
 * setShowCurrentLoc only has an effect if it is called before init, because only setUpMap reads
 * it. setActivity must be called before the map activates this location source, since activate
 * dereferences the weak activity. Drawing runs through DrawHandler: startDrawing posts
 * START_DRAWING after 500 ms, stopDrawing posts STOP_DRAWING, and each accepted fix arrives as a
 * DRAW_CURRENT_LOCATION message two seconds later. The host forwards its lifecycle calls to the
 * inner MapView through onResume, onPause, onSaveInstanceState and onDestroy.
 */
package com.valrario.bike.component.view.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.stopwatch.RecordDataType;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class BikeMapView extends LinearLayout implements AMapLocationListener, LocationSource {

    /**
     * Notified through startDrawing when the AMap finishes loading, via the load listener that
     * init registers.
     */
    public static interface MapLoadedListener {
        void startDrawing();
    }

    /**
     * Each accepted location fix waits this long in the handler queue before it is shown: 1000 * 2
     * = 2000 ms.
     */
    private static final int CURRENT_DELAY = 1000 * 2;
    /**
     * Message codes for DrawHandler; they only need to differ from each other.
     */
    private static final int START_DRAWING = 200;
    private static final int STOP_DRAWING = 400;
    private static final int DRAW_CURRENT_LOCATION = 600;
    /**
     * Bundle key under which onLocationChanged stores the AMapLocation and DrawHandler reads it
     * back.
     */
    private static final String CURRENT_LOCATION_KEY = "location";
    private MapView mMapView;
    private DrawHandler mHandler;
    private MapLoadedListener mMapLoaded;
    private AMap mAMap;

    /**
     * Set to true by startDrawing and to false by stopDrawing.
     */
    private volatile boolean drawing = false;

    // 存放位置点
    private LinkedList<LatLng> mLatlngList = new LinkedList<LatLng>();
    /**
     * When true, onDrawGoingLine marks the last point with share_end instead of the bike icon, and
     * leaves the camera where it is instead of following the newest point.
     */
    private boolean mIsSegment = false;
    private boolean mShowCurrentLoc;
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate; destroyed and set back to null in deactivate.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Held weakly so this view does not keep the Activity alive. activate reads it when it creates
     * the location manager.
     */
    private WeakReference<Activity> mWeakActivity;

    public void setSegment(boolean segment) {
        this.mIsSegment = segment;
    }

    public AMap getAMap() {
        return mAMap;
    }

    /**
     * Static handler that holds the view weakly, so queued messages, including fixes delayed by
     * two seconds, do not keep a detached view alive.
     */
    private static final class DrawHandler extends Handler {
        private final WeakReference<BikeMapView> view;

        public DrawHandler(BikeMapView view) {
            this.view = new WeakReference<BikeMapView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Once the view has been collected, every message is ignored.
            if (view.get() == null) {
                return;
            }
            switch (msg.what) {
                case START_DRAWING:
                    view.get().draw();
                    break;
                case STOP_DRAWING:
                    view.get().stop();
                    break;
                case DRAW_CURRENT_LOCATION:
                    AMapLocation amapLocation = msg.getData().getParcelable(CURRENT_LOCATION_KEY);
                    // Only acts while the location source is active. After deactivate sets
                    // mListener to null, delayed fixes still in the queue are dropped.
                    if (view.get().mListener != null) {
                        // In PHONE mode the fix drives the built-in location dot and re-centres
                        // the camera at zoom 16. Otherwise a location_marker pin is added at the
                        // fix, and these pins accumulate until the map is cleared.
                        if (AppState.recordDataType == RecordDataType.PHONE) {
                            view.get().mListener.onLocationChanged(amapLocation); // 显示系统小蓝点
                            view.get().moveToLoc(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                        }
                        else {
                            view.get().addMarker(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public BikeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview the MapView and handler are not created, so every other
        // method would hit null fields there.
        if (!isInEditMode()) {
            // The attributes are passed on so that XML settings also apply to the inner MapView.
            mMapView = new MapView(context, attrs);
            addView(mMapView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mHandler = new DrawHandler(this);
        }
    }

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Call once, from the host's onCreate, with its saved state. It creates the map, stores the
     * AMap that the other methods use and registers the load callback.
     */
    public void init(Bundle savedState) {
        mMapView.onCreate(savedState);
        mAMap = mMapView.getMap();
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (mMapLoaded != null) {
                    mMapLoaded.startDrawing();
                }
            }
        });
        setUpMap();
    }

    public void setIMapLoaded(MapLoadedListener loaded) {
        mMapLoaded = loaded;
    }

    /**
     * The view keeps its own list, so later changes to the caller's list are not seen until this
     * is called again.
     */
    public void setLatlngList(LinkedList<LatLng> latLngList) {
        this.mLatlngList.clear();
        this.mLatlngList.addAll(latLngList);
    }

    /**
     * Appends the point without redrawing; it shows up on the next draw or stop.
     */
    public void addLatlng(LatLng latlng) {
        mLatlngList.addLast(latlng);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 设置 自定义定位蓝点icon
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        // 设置自定义小蓝点精度圆形边的宽度和颜色
        myLocationStyle.strokeColor(Color.BLACK).strokeWidth(1);
        mAMap.setMyLocationStyle(myLocationStyle);
        // Registering this view as the location source makes AMap call activate and deactivate;
        // otherwise no fixes come from this class.
        if (mShowCurrentLoc) {
            mAMap.setLocationSource(this);// 设置定位资源
        }

        if (mShowCurrentLoc) {
            mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
        else {
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            mAMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    // 直线
    private void onDrawGoingLine() {

        // 永远只先画第一个点
        if (mLatlngList.size() > 0 && mLatlngList.size() < 2) {
            // With exactly one point, only a start marker is placed: share_start in segment mode,
            // the bike icon otherwise.
            if (mIsSegment) {
                // 回放的时候
                mAMap.addMarker(new MarkerOptions()
                        .position(mLatlngList.get(0))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.share_start))));
            } else {
                mAMap.addMarker(new MarkerOptions()
                        .position(mLatlngList.get(0))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.location_bike_icon))));
            }
        }

        // With two or more points, the whole list becomes one geodesic polyline, 24 px wide and
        // red (RGB 0xd7, 0x08, 0x05).
        if (mLatlngList.size() >= 2) {
            PolylineOptions polylineOpt = new PolylineOptions()
                    .addAll(mLatlngList).geodesic(true)
                    .color(Color.rgb(0xd7, 0x08, 0x05)).width(24);// 设置颜色
            mAMap.addPolyline(polylineOpt);
            //每次绘画的点是最新点时，所以每次缩放到最后一个点(回放的时候不缩放)
            if (!mIsSegment) {
                // Follows the newest point at zoom 16. When draw is the caller, zoomToSpan runs
                // right after this and refits the camera to the whole track.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlngList.get(mLatlngList.size() - 1), 16));
            }
        }

        // Example with 5 points, not in segment mode: polyline over all 5 points, share_start at
        // index 0 and the bike icon at index 4. In segment mode, index 4 gets share_end instead.
        if (mLatlngList.size() > 1) {
            if (mIsSegment) {
                mAMap.addMarker(new MarkerOptions()
                        .position(mLatlngList.get(0))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.share_start))));

                mAMap.addMarker(new MarkerOptions()
                        .position(mLatlngList.get(mLatlngList.size() - 1))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.share_end))));
            } else {
                mAMap.addMarker(new MarkerOptions()
                        .position(mLatlngList.get(0))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.share_start))));

                mAMap.addMarker(new MarkerOptions()
                        .position(mLatlngList.get(mLatlngList.size() - 1))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(), R.drawable.location_bike_icon))));
            }
        }
    }

    /**
     * Needs at least two points and a created map. It fits the camera to the track bounds with 50
     * px padding.
     */
    public void zoomToSpan() {
        if (mLatlngList == null || mLatlngList.size() < 2 || mAMap == null) {
            return;
        }

        LatLngBounds bounds = getLatLngBounds();
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * Clears every overlay, including any drawn track, then shows only a bike marker at the point,
     * at zoom 16.
     */
    public void moveToLatLngPoint(LatLng latLng) {
        clear();
        mAMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.location_bike_icon))));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    public void moveToLoc(LatLng latLng) {
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * Does not clear the map, so each call adds another pin.
     */
    public void addMarker(LatLng latLng) {
        mAMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.location_marker))));
    }

    /**
     * 根据所有坐标点获取最大矩形区域的经纬度
     */
    private LatLngBounds getLatLngBounds() {
        // Only the first two entries of the list returned by fetchMaxMin are read, and the bounds
        // span those two points.
        LatLngBounds.Builder b = LatLngBounds.builder();
        List<LatLng> ll = BikeDataService.fetchMaxMin(mLatlngList);
        b.include(new LatLng(ll.get(0).latitude, ll.get(0).longitude));
        b.include(new LatLng(ll.get(1).latitude, ll.get(1).longitude));
        return b.build();
    }

    /**
     * Redraws from scratch. Clearing first stops old polylines and markers from stacking up under
     * the new ones.
     */
    public void draw() {
        mAMap.clear();
        onDrawGoingLine();
        zoomToSpan();
    }

    /**
     * Runs on STOP_DRAWING after stopDrawing has cleared the map. It redraws the track but does
     * not call zoomToSpan, so the camera stays where onDrawGoingLine left it.
     */
    private void stop() {
        mHandler.removeCallbacks(drawingThread);
        onDrawGoingLine();
    }

    private void clear() {
        mAMap.clear();
    }

    /**
     * Clears now and draws 500 ms later, on the handler's thread.
     */
    public void startDrawing() {
        drawing = true;
        clear();
        mHandler.sendEmptyMessageDelayed(START_DRAWING, 500);//0.5s后开始绘图
    }

    /**
     * Clears right away. The redraw then happens later, when STOP_DRAWING is handled.
     */
    public void stopDrawing() {
        drawing = false;
        mAMap.clear();
        mHandler.removeCallbacks(drawingThread);
        mHandler.sendMessage(Message.obtain(mHandler, STOP_DRAWING));
    }

    /**
     * When run, this posts START_DRAWING to the handler. stop and stopDrawing remove it from the
     * queue.
     */
    private Runnable drawingThread = new Runnable() {
        @Override
        public void run() {
            mHandler.sendMessage(Message.obtain(mHandler, START_DRAWING));
        }
    };

    /**
     * Forwarding this lets the MapView keep its state across Activity recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }

    /**
     * Accepts a fix only while a listener is set, the AMap error code is 0 and the coordinates are
     * not both zero. For example, lat 0 with lon 116 passes, while 0, 0 is dropped. Accepted fixes
     * reach the map two seconds later through the handler.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        /**
         * 这个方法会被不停的调用...
         */
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getAMapException().getErrorCode() == 0 && (aMapLocation.getLatitude() != 0 || aMapLocation.getLongitude() != 0)) {
                Message msg = mHandler.obtainMessage();
                msg.what = DRAW_CURRENT_LOCATION;
                Bundle bundle = new Bundle();
                bundle.putParcelable(CURRENT_LOCATION_KEY, aMapLocation);
                msg.setData(bundle);
                mHandler.sendMessageDelayed(msg, CURRENT_DELAY);
            }
        }
    }

    /**
     * Left empty; only AMapLocation callbacks are handled.
     */
    @Override
    public void onLocationChanged(Location location) {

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

    /**
     * AMap calls this when the location layer starts. The manager is created only once, and it
     * requests "lbs" updates with an interval argument of -1 and a distance of 100 m.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(mWeakActivity.get());
            // 参数依次为定位provider、时间间隔、距离间隔（米）、定位监听者
            mAMapLocationManager.requestLocationData("lbs", -1, 100, this);
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first turns any queued DRAW_CURRENT_LOCATION messages into no-ops.
        // Setting the manager to null lets the next activate create a new one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    /**
     * Returns null while the location source is inactive.
     */
    public OnLocationChangedListener getAMapLocationListener() {
        return mListener;
    }

    public void setShowCurrentLoc(boolean showCurrentLoc) {
        this.mShowCurrentLoc = showCurrentLoc;
    }
}
