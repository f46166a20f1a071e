/*
 * AMap info-window adapter that inflates infowindow_custom for each marker and writes the marker's
 * title into it. getInfoWindow returns the full custom view, while getInfoContents returns null.
 */
package com.elnovia.qbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.elnovia.qbike.R;

public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter{

    private Context context;
    private LayoutInflater inflater;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void fillInfoWindow(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleTextView = (TextView) (view.findViewById(R.id.tv_infoWindow_title));
        // A marker without a title gets an empty label instead of null text.
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText("");
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated with no parent on every call.
        View view = inflater.inflate(R.layout.infowindow_custom, null);
        fillInfoWindow(marker, view);
        return view;
    }
}
