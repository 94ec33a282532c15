// Stand-in for the AMap location SDK's AMapLocation: a platform Location with the address fields
// the app reads. The address parts come from android.location.Geocoder, looked up on first read.
package com.amap.api.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {

    private final Geocoder geocoder;
    private final AMapException exception = new AMapException(0);
    private boolean looked;
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String floor = "";

    /**
     * Copies the platform fix; geocoder may be null, then the address fields stay empty.
     */
    public AMapLocation(Location location, Geocoder geocoder) {
        super(location);
        this.geocoder = geocoder;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public String getAddress() {
        lookUp();
        return address;
    }

    public String getProvince() {
        lookUp();
        return province;
    }

    public String getCity() {
        lookUp();
        return city;
    }

    public String getDistrict() {
        lookUp();
        return district;
    }

    /**
     * Indoor floor; platform fixes carry none, so this is empty.
     */
    public String getFloor() {
        return floor;
    }

    /**
     * Fills the address parts once from the geocoder; on failure they stay empty.
     */
    private void lookUp() {
        if (looked || geocoder == null) {
            return;
        }
        looked = true;
        try {
            List<Address> list = geocoder.getFromLocation(getLatitude(), getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            province = a.getAdminArea() == null ? "" : a.getAdminArea();
            city = a.getLocality() == null ? "" : a.getLocality();
            district = a.getSubLocality() == null ? "" : a.getSubLocality();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            address = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
