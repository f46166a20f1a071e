// Stand-in for AMap's polyline overlay: its points kept in memory; not drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<LatLng>(options.points);
    }

    public void remove() {
        owner.remove(this);
    }
}
