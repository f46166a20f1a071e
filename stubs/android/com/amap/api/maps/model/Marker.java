// Stand-in for AMap's marker: position, title, icon, tag and flags kept in memory; MapView draws its icon and info window.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MapView view;
    private LatLng position;
    private Point pixels;
    private final String title;
    private Object object;
    private boolean clickable = true;
    private boolean infoWindowShown;
    /**
     * Stored only: markers are drawn in the order they were added and hit-tested from the last one
     * added, while the real map orders them by z-index.
     */
    private float zIndex;
    private Animation animation;
    private float rotateAngle;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;

    public Marker(MarkerOptions options, List<Marker> owner, MapView view) {
        this.owner = owner;
        this.view = view;
        position = options.position;
        title = options.title;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        if (pixels != null) {
            return view.getMap().getProjection().fromScreenLocation(pixels);
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixels = null;
        view.invalidate();
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
        view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** Draws the icon, or a dot without one, at the given screen point as the anchor says. */
    public void draw(Canvas canvas, Point point, Paint dotPaint, float dotRadius) {
        // Without an icon this stub draws a plain dot; the real map draws its default marker pin.
        if (icon == null || icon.bitmap == null) {
            canvas.drawCircle(point.x, point.y, dotRadius, dotPaint);
            return;
        }
        canvas.save();
        canvas.rotate(-rotateAngle, point.x, point.y);
        canvas.drawBitmap(icon.bitmap, point.x - anchorU * icon.bitmap.getWidth(),
                point.y - anchorV * icon.bitmap.getHeight(), null);
        canvas.restore();
    }

    /** Lays out the info window's view and draws it centred above the icon drawn at the given point. */
    public void drawInfoWindow(Canvas canvas, Point point, View window, float dotRadius) {
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        float top = icon == null || icon.bitmap == null ? point.y - dotRadius : point.y - anchorV * icon.bitmap.getHeight();
        canvas.save();
        canvas.translate(point.x - window.getWidth() / 2f, top - window.getHeight());
        window.draw(canvas);
        canvas.restore();
    }

    /** Whether a tap at (x, y) falls on this clickable marker drawn at the given screen point. */
    public boolean hit(Point point, float x, float y, float dotRadius) {
        if (!clickable) {
            return false;
        }
        if (icon == null || icon.bitmap == null) {
            return Math.hypot(x - point.x, y - point.y) <= dotRadius;
        }
        float left = point.x - anchorU * icon.bitmap.getWidth();
        float top = point.y - anchorV * icon.bitmap.getHeight();
        return x >= left && x <= left + icon.bitmap.getWidth() && y >= top && y <= top + icon.bitmap.getHeight();
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        view.invalidate();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        view.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        view.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        // Animations are not played: the marker stays where it is.
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
