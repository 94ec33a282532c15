// Stand-in for the AMap search SDK's WalkStep: one step of a walking route, as its line of points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkStep {

    private List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }
}
