// Stand-in for the AMap SDK's LocationSource: supplies fixes for the map's location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    /**
     * Called when the location layer is turned on; fixes go to listener.
     */
    void activate(OnLocationChangedListener listener);

    void deactivate();
}
