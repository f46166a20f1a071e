// Stand-in for AMap's reverse-geocoded address: the coordinates as text, and as region code the
// one-degree cell the point lies in (no real region data is known).
package com.amap.api.services.geocoder;

import java.util.Locale;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String adCode;

    RegeocodeAddress(double latitude, double longitude) {
        formatAddress = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        adCode = adCodeOf(latitude, longitude);
    }

    /** The region code of a point: the one-degree cell it lies in; the location stand-in gives the same. */
    public static String adCodeOf(double latitude, double longitude) {
        return String.format(Locale.US, "%03d%03d", (int) Math.floor(latitude) + 90, (int) Math.floor(longitude) + 180);
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getAdCode() {
        return adCode;
    }
}
