// Stand-in for the AMap SDK's Marker: a marker shown on a map until removed.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Marker {

    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View view;

    /**
     * owner is the map's marker list, view the map view to redraw.
     */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
