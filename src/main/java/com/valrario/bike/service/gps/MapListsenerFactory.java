/*
 * Builds a new MapListsenerBase implementation from a numeric provider constant, giving
 * GoogleMapLocationListenerImp for 1 and AMapLocationListenerImp for 3.
 */
package com.valrario.bike.service.gps;

public class MapListsenerFactory {

    public  static final int EGoogleMap = 1 ;
    public  static final int EBaiduMap = 2;
    public  static final int EAMapMap = 3;

    /**
     * Any value without a case leaves lstr null, so callers must check the result.
     */
    public static MapListsenerBase createMapListsener(int type)
    {
        MapListsenerBase lstr  = null;
        switch (type)
        {
            case 1:
                lstr = new GoogleMapLocationListenerImp();
                break;

            case 2:
                break;

            case 3:
                lstr = new AMapLocationListenerImp();
                break;
        }
        return lstr;
    }


}
