// Stand-in for the AMap SDK's WalkRouteOverlay: draws a walking route (start and end markers plus
// one line per step) on a map and can take it off again.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {

    private final AMap map;
    private final WalkPath path;
    private final LatLng start;
    private final LatLng end;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> lines = new ArrayList<Polyline>();

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.path = path;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    public void addToMap() {
        for (WalkStep step : path.getSteps()) {
            PolylineOptions options = new PolylineOptions().color(Color.rgb(0x6d, 0xb7, 0x4d)).width(18);
            for (LatLonPoint p : step.getPolyline()) {
                options.add(toLatLng(p));
            }
            lines.add(map.addPolyline(options));
        }
        markers.add(map.addMarker(new MarkerOptions().position(start)));
        markers.add(map.addMarker(new MarkerOptions().position(end)));
    }

    /**
     * Removes only what this overlay added.
     */
    public void removeFromMap() {
        for (Marker m : markers) {
            m.remove();
        }
        for (Polyline l : lines) {
            l.remove();
        }
        markers.clear();
        lines.clear();
    }

    /**
     * Moves the camera so the start, the end and every step point are in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder().include(start).include(end);
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                b.include(toLatLng(p));
            }
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }
}
