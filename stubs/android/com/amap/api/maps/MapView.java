// Stand-in for AMap's map view: a plain light View that draws polylines, each marker's icon and the shown info windows; no tiles are drawn.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends View {
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(242, 239, 233));
        markerPaint.setColor(Color.rgb(30, 136, 229));
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * Does nothing here; the real MapView has to be given onCreate before its map works.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        getMap().setPaused(false);
    }

    public void onPause() {
        getMap().setPaused(true);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getMap().onLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        float radius = markerRadius();
        for (Polyline polyline : map.polylines) {
            polyline.draw(canvas, projection, linePaint);
        }
        for (Marker marker : map.markers) {
            LatLng position = marker.getPosition();
            if (position != null) {
                Point point = projection.toScreenLocation(position);
                marker.draw(canvas, point, markerPaint, radius);
            }
        }
        for (Marker marker : map.markers) {
            View window = map.infoWindow(marker);
            if (window != null && marker.getPosition() != null) {
                marker.drawInfoWindow(canvas, projection.toScreenLocation(marker.getPosition()), window, radius);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps reach the map, but no gesture pans or zooms it, unlike the real view.
        getMap().onTouch(event, markerRadius());
        return true;
    }

    private float markerRadius() {
        return 6 * getResources().getDisplayMetrics().density;
    }
}
