// Stand-in for AMap's reverse-geocoded address: the coordinates as text; no region data is known.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getAdCode() {
        return "";
    }
}
