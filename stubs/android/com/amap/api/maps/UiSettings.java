// Stand-in for AMap's UI settings: the values are only kept; no controls are drawn.
package com.amap.api.maps;

public class UiSettings {
    private int logoPosition;
    private boolean scaleControlsEnabled;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
