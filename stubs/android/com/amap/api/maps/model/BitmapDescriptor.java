// Stand-in for AMap's marker icon handle: icons are not drawn, so it carries nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
