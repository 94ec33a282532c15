// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding without a search service;
// the answer's address text is the queried coordinates.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

    /**
     * Coordinate type of points already in the map's system.
     */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers later on the main thread with code 0 and the point as "lat, lng" text.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                LatLonPoint p = query.getPoint();
                String text = String.format(Locale.US, "%.6f, %.6f", p.getLatitude(), p.getLongitude());
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(text)), 0);
            }
        });
    }
}
