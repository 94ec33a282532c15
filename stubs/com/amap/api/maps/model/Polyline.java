// Stand-in for the AMap SDK's Polyline: a line shown on a map until removed.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Polyline {

    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final View view;

    /**
     * owner is the map's line list, view the map view to redraw.
     */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
