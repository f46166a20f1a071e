// Stand-in for AMap's camera update factory: target/zoom, pixel scroll and fit-to-bounds updates.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, Projection.clampZoom(zoom));
            }
        };
    }

    public static CameraUpdate scrollBy(final float dx, final float dy) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                Point centre = new Point(Math.round(width / 2f + dx), Math.round(height / 2f + dy));
                LatLng target = new Projection(current, width, height).fromScreenLocation(centre);
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft,
            final int paddingRight, final int paddingTop, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double x1 = Projection.mercX(bounds.southwest.longitude);
                double x2 = Projection.mercX(bounds.northeast.longitude);
                double y1 = Projection.mercY(bounds.northeast.latitude);
                double y2 = Projection.mercY(bounds.southwest.latitude);
                int innerWidth = width - paddingLeft - paddingRight;
                int innerHeight = height - paddingTop - paddingBottom;
                float zoom = current.zoom;
                if (innerWidth > 0 && innerHeight > 0) {
                    double scale = Math.min(innerWidth / (x2 - x1), innerHeight / (y2 - y1));
                    zoom = Projection.clampZoom(Math.log(scale / Projection.TILE_SIZE) / Math.log(2));
                }
                double world = Projection.worldSize(zoom);
                double cx = (x1 + x2) / 2 - (paddingLeft - paddingRight) / 2.0 / world;
                double cy = (y1 + y2) / 2 - (paddingTop - paddingBottom) / 2.0 / world;
                return new CameraPosition(new LatLng(Projection.latOf(cy), Projection.lngOf(cx)), zoom);
            }
        };
    }
}
