// Stand-in for AMap's reverse-geocode result: the query and an address made from its point.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query) {
        this.query = query;
        // Radius and coordinate type are ignored, unlike AMap.
        address = new RegeocodeAddress(query.point.getLatitude(), query.point.getLongitude());
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
