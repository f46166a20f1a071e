// Stand-in for AMap's location source contract: the map activates it when my-location is enabled.
package com.amap.api.maps;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    /**
     * This has no onLocationChanged method, unlike the AMap SDK's listener, so a location source
     * cannot hand fixes to the map.
     */
    interface OnLocationChangedListener {
    }
}
