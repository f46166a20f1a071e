// Stand-in for AMap's forward-geocode result: never produced here; it only fills the listener signature.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
