// Stand-in for the AMap SDK's AMap: the controller of one MapView. Keeps camera, markers, lines,
// the location layer and listeners as state; the MapView draws them on a plain background.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    /**
     * Centres the camera on the first fix only; any other type follows every fix.
     */
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();

    // Starting camera: central Beijing.
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;

    MyLocationStyle myLocationStyle = new MyLocationStyle();
    boolean myLocationEnabled;
    Location myLocation;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private LocationSource locationSource;
    private boolean sourceActive;

    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean first = myLocation == null;
            myLocation = location;
            if (location != null && (first || myLocationType != LOCATION_TYPE_LOCATE)) {
                target = new LatLng(location.getLatitude(), location.getLongitude());
            }
            view.postInvalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.postInvalidate();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /**
     * The source is activated while the location layer is enabled.
     */
    public void setLocationSource(LocationSource source) {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
        locationSource = source;
        updateSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateSource();
        view.postInvalidate();
    }

    private void updateSource() {
        if (myLocationEnabled && locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.activate(locationListener);
        } else if (!myLocationEnabled && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            zoom = view.zoomToFit(update.bounds, update.padding, zoom);
            target = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
        } else {
            target = update.target;
            zoom = update.zoom;
        }
        view.postInvalidate();
    }

    /**
     * Removes every marker and line; the location layer stays.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.postInvalidate();
    }

    /**
     * The bitmap of the map view as drawn now, handed over on the main thread.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(view.snapshot());
            }
        });
    }

    void onMapLoaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    void onMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    void onResume() {
        if (myLocationEnabled && locationSource != null) {
            sourceActive = true;
            locationSource.activate(locationListener);
        }
    }

    void onDestroy() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }
}
