// Stand-in for the AMap search SDK's GeocodeResult: a forward-geocoding answer. No forward search
// is made here, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
