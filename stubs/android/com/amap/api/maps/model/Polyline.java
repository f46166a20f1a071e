// Stand-in for AMap's polyline overlay: its points, width and colour kept in memory; MapView draws it.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final MapView view;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, List<Polyline> owner, MapView view) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        color = options.color;
    }

    /** Draws the line through its points where the projection puts them. */
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        Path path = new Path();
        for (LatLng point : points) {
            Point at = projection.toScreenLocation(point);
            if (path.isEmpty()) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
