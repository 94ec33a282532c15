/*
 * Shows a map of the bike's position, or the phone's, and fills a text view with the
 * reverse-geocoded address of the latest point. In bike mode, initData fetches the latest bike
 * point once and centres the map on it. After that, positions pushed on the
 * "com.valrario.bike.follow" broadcast are added to the drawn track without moving the camera. In
 * phone mode, updates from the AMap location proxy, active between onResume and onPause, move the
 * camera instead. On destroy, a bike-mode follow session is closed on the server unless the ignore
 * button already closed it.
 */
package com.valrario.bike.ui.data.fragment.warning;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.valrario.bike.transport.http.model.request.bike.data.LocationLatestRequest;
import com.valrario.bike.transport.http.model.request.bike.device.FollowCloseRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.bike.device.BikePoint;
import com.valrario.bike.transport.selrerix.model.PushDevice;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;

public class BikeMapFragment extends BaseHttpFragment implements View.OnClickListener, AMapLocationListener {

    private BikeMapView mMapView;
    private View mViewIgnore;
    private View mViewCall;
    private TextView mTvLocation;
    private LinearLayout mWarnCallLayout;
    /**
     * Set when the ignore button has already sent FollowCloseRequest, so onDestroy does not send
     * it a second time.
     */
    private boolean mClose;
    private long mEnterTime;
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Lets onDestroy unregister the receiver only if onCreate registered it, and only once.
     */
    private boolean mIsRegisted = false;

    /**
     * Registered in onCreate, before onCreateView creates the map view, so a push can arrive while
     * mMapView is still null and is then dropped.
     */
    private BroadcastReceiver mSpotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            PushDevice push = (PushDevice)intent.getSerializableExtra("msg");
            if (mMapView != null) {

                // The zero check compares strings, so only the exact text "0.0" is skipped. For
                // example, lat "31.2" and lng "121.4" draw the point (31.2, 121.4), while lat
                // "0.0" draws nothing.
                if (push != null && !"0.0".equals(push.getLat()) && !"0.0".equals(push.getLng())) {
                    showNewPoint(Double.parseDouble(push.getLat()), Double.parseDouble(push.getLng()));
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.bike_data_map_fragment, container, false);
        // Stays true from view creation until onDestroy clears it.
        AppState.isMapFragmentShown = true;
        mMapView = (BikeMapView) mRootView.findViewById(R.id.mapview);
        // The activity and current-location flag are set before init receives the saved state, and
        // drawing starts only after init.
        mMapView.setActivity(this.mWeakActivity.get());
        mMapView.setShowCurrentLoc(true);
        mMapView.init(savedInstanceState);
        mMapView.startDrawing();

        NotificationManager notificationManager = (NotificationManager) mWeakActivity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any posted notification with id 702 once the map is shown.
        notificationManager.cancel(702);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // The highest priority puts this receiver first when the follow action is sent as an
        // ordered broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("com.valrario.bike.follow");
        mWeakActivity.get().registerReceiver(mSpotReceiver, filter);
        mIsRegisted = true;
        this.mEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void initView() {

        mWarnCallLayout = (LinearLayout) mRootView.findViewById(R.id.warn_call_layout);
        // Phone mode has no call or ignore actions to offer for a bike, so that row is hidden.
        if (AppState.recordDataType == RecordDataType.PHONE) {
            mWarnCallLayout.setVisibility(View.GONE);
        }

        mViewIgnore = mRootView.findViewById(R.id.bike_warn_ignore);
        mViewCall = mRootView.findViewById(R.id.bike_warn_call);
        mTvLocation = (TextView)mRootView.findViewById(R.id.bike_warn_loaction);

        mViewIgnore.setOnClickListener(this);
        mViewCall.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Only bike mode asks the server for a starting point; phone mode waits for location
        // updates.
        if (AppState.recordDataType == RecordDataType.BIKE) {

            requestForBikePoint();
        }
    }

    /**
     * Adds the point to the track and redraws, but leaves the camera where it is so that streamed
     * points do not keep recentring the map.
     */
    private void showNewPoint(double lat, double lng) {

        mMapView.addLatlng(new LatLng(lat, lng));
        mMapView.draw();
        showLocation(new LatLonPoint(lat, lng));
    }

    /**
     * Same as showNewPoint but also centres the camera, which is used for the first fetched point.
     */
    private void moveToNewPoint(double lat, double lng) {

        mMapView.addLatlng(new LatLng(lat, lng));
        mMapView.draw();
        mMapView.moveToLatLngPoint(new LatLng(lat, lng));
        showLocation(new LatLonPoint(lat, lng));
    }

    // 请求车辆最新的位置
    private void requestForBikePoint() {

        final LocationLatestRequest request = new LocationLatestRequest();
        // The type token makes the response parse as Data<BikePoint>, which handleSuccess then
        // casts back.
        mCommonService.excute(request, new TypeToken<Data<BikePoint>>(){}, new UICallbackListener(this) {

            @Override
            public void handleSuccess(Object data) {

                handleData((Data<BikePoint>) data);
            }

            public void handleData(Data<BikePoint> data) {

                if (data.getData() != null) {
                    // The coordinates are parsed as doubles and narrowed to float. A zero in
                    // either one, for example lat "0", is treated as no position, and the map is
                    // left untouched.
                    float lat = Double.valueOf(data.getData().getLat()).floatValue();
                    float lng = Double.valueOf(data.getData().getLng()).floatValue();
                    System.out.println("lat = " + lat + " lng = " + lng);
                    if (lat != 0 && lng != 0) moveToNewPoint(lat, lng);
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {

                // Reports the failure using the error resource that belongs to this request.
                defaultHandleError(errorCode, request.getErrorRes());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mLocationManagerProxy = LocationManagerProxy.getInstance(mWeakActivity.get());
        // Requests updates from the "lbs" provider at most every 2000 ms or 10 m, delivered to
        // this fragment's onLocationChanged.
        mLocationManagerProxy.requestLocationData("lbs", 2000, 10, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        mMapView.deactivate();
        // The proxy is released here and a new instance is obtained in each onResume, so updates
        // stop whenever the fragment is not in the foreground.
        mLocationManagerProxy.removeUpdates(this);
        mLocationManagerProxy.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.isMapFragmentShown = false;

        if (mIsRegisted && mSpotReceiver != null) {
            mWeakActivity.get().unregisterReceiver(mSpotReceiver);
            mIsRegisted = false;
        }

        // Ends server-side following when leaving in bike mode, unless onClick already did. The
        // response is ignored because no callback is passed.
        if (AppState.recordDataType == RecordDataType.BIKE && !mClose) {
            mCommonService.excute(new FollowCloseRequest(), mSimpleTypeToken, null, null);
        }

        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bike_warn_ignore:

                // In bike mode, ignoring closes the follow session and marks it closed. In either
                // mode the hosting activity is then finished.
                if (AppState.recordDataType == RecordDataType.BIKE) {
                    mCommonService.excute(new FollowCloseRequest(), mSimpleTypeToken, null, null);
                    mClose = true;
                }

                mWeakActivity.get().finish();
                break;
            case R.id.bike_warn_call:
                uMengEvent("call 110");
                // ACTION_CALL dials the number directly rather than opening the dialer, which on
                // Android requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "110"));
                mWeakActivity.get().startActivity(intent);

                break;
        }
    }

    /**
     * Creates a fresh GeocodeSearch on each call and resolves the address asynchronously. A failed
     * or empty result leaves the previous address text in place.
     */
    private void showLocation(LatLonPoint point) {

        GeocodeSearch mGeocodeSearch = new GeocodeSearch(mWeakActivity.get());
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressName = result.getRegeocodeAddress().getFormatAddress();
                    mTvLocation.setText(addressName);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {}
        });

        // Searches within 200 m of the point, using AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Updates that carry a non-zero AMap error code are ignored entirely.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {

            Double geoLat = amapLocation.getLatitude();
            Double geoLng = amapLocation.getLongitude();

            float lat = geoLat.floatValue();
            float lng = geoLng.floatValue();

            // Only phone mode moves the camera and refreshes the address from the device's own
            // position.
            if (AppState.recordDataType == RecordDataType.PHONE) {

                mMapView.moveToLoc(new LatLng(lat, lng));
                showLocation(new LatLonPoint(lat, lng));
            }

            // In both modes the update is passed on to the listener that the map view supplies.
            mMapView.getAMapLocationListener().onLocationChanged(amapLocation);
        }
    }

    /**
     * The platform Location callbacks are left empty; only AMapLocation updates are acted on.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
