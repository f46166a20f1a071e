/*
 * Draws one walking route on an AMap. The constructor flattens the route into a point list: start,
 * then every step's polyline points in order, then end. addToMap draws a line through them plus
 * markers, removeFromMap removes what was drawn, and zoomToSpan fits the camera to the same
 * points. Markers are tagged "start_marker", "end_marker" or "node_marker" through setObject.
 */
package com.elnovia.qbike.widget.overlay;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.elnovia.qbike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层：路线折线和起点、终点标记（标记对象为"start_marker"、"end_marker"）
 */
public class WalkRouteOverlay {

    private final Context context;
    private final AMap aMap;
    private final LatLng start;
    private final LatLng end;
    /**
     * Used by both drawing and zooming, and fixed after construction.
     */
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Every marker added is kept here so removeFromMap can remove them all.
     */
    private final List<Marker> markers = new ArrayList<>();
    private Polyline polyline;
    private boolean nodeIconVisible = true;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.aMap = aMap;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
        points.add(this.start);
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(toLatLng(point));
            }
        }
        points.add(this.end);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void setNodeIconVisibility(boolean visible) {
        // Read only by addToMap, so it must be set before drawing.
        nodeIconVisible = visible;
    }

    public void addToMap() {
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).width(12)
            .color(context.getResources().getColor(R.color.color_ff6008)));
        addMarker(start, R.drawable.amap_start, "start_marker");
        addMarker(end, R.drawable.amap_end, "end_marker");
        if (nodeIconVisible) {
            // Interior points only: with two steps of three points the list holds 8, and node
            // markers go on indices 1 to 6, reusing the start icon.
            for (int i = 1; i < points.size() - 1; i++) {
                addMarker(points.get(i), R.drawable.amap_start, "node_marker");
            }
        }
    }

    private void addMarker(LatLng position, int icon, String tag) {
        Marker marker = aMap.addMarker(new MarkerOptions().position(position)
            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), icon))));
        marker.setObject(tag);
        markers.add(marker);
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        for (Marker marker : markers) {
            marker.remove();
        }
        // Clearing the list makes a second call do nothing, and addToMap can draw again
        // afterwards.
        markers.clear();
    }

    /**
     * 移动镜头使整条路线可见
     */
    public void zoomToSpan(int topPadding, int sidePadding, AMap.CancelableCallback callback) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Works before addToMap, since the points exist from construction. The left and right
        // padding are sidePadding, the top and bottom are topPadding, and the animation runs 500
        // ms, notifying the callback when it ends.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), sidePadding, sidePadding,
            topPadding, topPadding), 500, callback);
    }
}
