/*
 * Callbacks through which a map listener reports locations, passing itself as source.
 */
package com.valrario.bike.service.gps;

import android.location.Location;

/**
 * 提供地图服务所需的回调
 */
public interface MapServiceInterface {

    void dontLocation();

    void doLocationChanged( Location loc,MapListsenerBase listenerBase );
}
