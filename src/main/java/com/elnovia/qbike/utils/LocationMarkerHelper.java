/*
 * Rotates a map marker with the device heading. register subscribes to the orientation sensor,
 * each reading sets the marker's angle, and unregister stops the readings. Readings that arrive
 * before setMarker are dropped.
 */
package com.elnovia.qbike.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * 按手机朝向旋转定位标记
 */
public class LocationMarkerHelper implements SensorEventListener {

    private final SensorManager sensorManager;
    private Marker marker;

    public LocationMarkerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void register() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Devices without this sensor get no rotation and no error.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        // Removes this listener from all sensors, so one call undoes register.
        sensorManager.unregisterListener(this);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Azimuth is measured clockwise, so a heading of 90 becomes 360 − 90 = 270.
        if (marker != null) {
            // 地图上的角度为逆时针方向
            marker.setRotateAngle(360 - event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
