/*
 * Wraps an AMap map view for the bike-finding screen: it sets up the map around the stored
 * location, keeps a screen-pinned centre marker, a location marker and markers for nearby bikes,
 * and tracks the current walking route. initMap must run before any other method that touches the
 * map, since the map field stays null until then. The strings "marker_center" and
 * "marker_location" stored as marker objects let the removal loops skip those two markers.
 * resetSelection and clearWalkRoute drop the route set through setRouteOverlay and
 * setWalkRouteResult, and resetSelection can fly the camera back to the centre saved by setCenter.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkRouteResult;
import com.elnovia.qbike.R;
import com.elnovia.qbike.adapter.MarkerInfoWindowAdapter;
import com.elnovia.qbike.model.BikeInfo;
import com.elnovia.qbike.model.find.NearbyBike;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.location.LocationHolder;
import com.elnovia.qbike.widget.overlay.WalkRouteOverlay;

import java.util.ArrayList;
import java.util.List;

public class MapController {
	private Context context;
	private MapView mapView;
	private AMap map;
	private Marker locationMarker = null;
	private Marker centerMarker = null;
	private Marker firstBikeMarker = null;
	private List<BikeInfo> bikes;
	private List<Marker> bikeMarkers = null;
	private LatLng lastLatLng = null;
	private Point centerScreenPoint;
	private WalkRouteResult routeResult;
	private AMap.CancelableCallback cameraCallback;
	private WalkRouteOverlay routeOverlay;

	/**
	 * Alpha 180 of 255 gives a mostly opaque blue outline, while the fill's alpha of 10 leaves the
	 * accuracy circle nearly transparent.
	 */
	private static final int strokeColor = Color.argb(180, 3, 145, 255);// 边框颜色
	private static final int fillColor = Color.argb(10, 0, 0, 180);// 填充颜色

	public MapController(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	private void setupMap(LocationSource locationSource) {
		map.setLocationSource(locationSource);// 设置定位监听
		map.getUiSettings().setLogoPosition(2);
		map.getUiSettings().setScaleControlsEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setMyLocationEnabled(true);// 可触发定位并显示当前位置
		map.setMyLocationType(1);
		// Reads the shared location holder, so a position must already be stored there; the camera
		// opens on it at zoom 17.
		LatLng latLng = new LatLng(LocationHolder.info.getLatitude(), LocationHolder.info.getLongitude());
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
		Logger.getInstance().log("-------------", "Qbike SetUpMap");
	}

	public AMap getMap() {
		return map;
	}

	public Circle addAccuracyCircle(LatLng latlng, double radius) {
		CircleOptions options = new CircleOptions();
		options.strokeWidth(1f);
		options.fillColor(fillColor);
		options.strokeColor(strokeColor);
		options.center(latlng);
		options.radius(radius);
		return map.addCircle(options);
	}

	/**
	 * Status 2 and 3 leave the centre marker as it is. Any other status creates the marker once,
	 * reusing it on later calls, and places it at the screen pixel of the current camera target so
	 * it sits over the map centre.
	 */
	public void addMarkers(int buttonStatus) {
		switch (buttonStatus) {
		case 2:
		case 3:
			break;
		default:
			CameraPosition cameraPosition = map.getCameraPosition();
			LatLng latLng = cameraPosition.target;
			centerScreenPoint = map.getProjection().toScreenLocation(latLng);
			if (centerMarker == null) {
				View markerView = LayoutInflater.from(context).inflate(R.layout.map_center_marker_view, null);
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
				// Anchor 0.9 puts the marker's point near the bottom of its image, so its tip
				// rather than its middle marks the centre.
				MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.9f).icon(bitmapDescriptor);
				centerMarker = map.addMarker(markerOption);
				centerMarker.setObject("marker_center");
				centerMarker.setClickable(false);
			}
			centerMarker.setPositionByPixels(centerScreenPoint.x, centerScreenPoint.y);
			break;
		}
	}

	public void setMapListeners(AMap.CancelableCallback callback, AMap.OnMarkerClickListener onMarkerClickListener,
			AMap.OnMapClickListener onMapClickListener, AMap.OnMapLoadedListener onMapLoadedListener,
			AMap.OnCameraChangeListener onCameraChangeListener, AMap.OnMapTouchListener onMapTouchListener) {
		// Only stored here; resetSelection hands it to its camera animation.
		cameraCallback = callback;
		map.setOnMarkerClickListener(onMarkerClickListener);
		map.setOnMapClickListener(onMapClickListener);
		map.setOnMapLoadedListener(onMapLoadedListener);
		map.setOnCameraChangeListener(onCameraChangeListener);
		map.setOnMapTouchListener(onMapTouchListener);
	}

	public void initMap(LocationSource locationSource) {
		// The null check makes repeat calls do nothing, so the location source and camera setup
		// apply only on the first call.
		if (map == null) {
			map = mapView.getMap();
			setupMap(locationSource);
		}
	}

	public void setCenter(LatLng latLng) {
		lastLatLng = latLng;
	}

	public void setScreenMarker(Marker centerMarker) {
		this.centerMarker = centerMarker;
	}

	/**
	 * Removes from the map every listed marker except one whose coordinates equal the destination
	 * exactly and the tagged centre and location markers; a null destination removes all untagged
	 * ones. Removed markers stay in the list.
	 */
	public void setTargetPoint(LatLonPoint destination) {
		if (bikeMarkers != null) {
			for (int i = 0, size = bikeMarkers.size(); i < size; i++) {
				Marker marker = bikeMarkers.get(i);
				if (destination != null) {
					if ((marker.getPosition().longitude != destination.getLongitude() || marker.getPosition().latitude != destination
							.getLatitude())
							&& !marker.getObject().toString().equals("marker_center")
							&& !marker.getObject().toString().equals("marker_location")) {
						marker.remove();
					}
				} else {
					if (!marker.getObject().toString().equals("marker_center") && !marker.getObject().toString().equals("marker_location")) {
						marker.remove();
					}
				}
			}
		}
	}

	public void setWalkRouteResult(WalkRouteResult result) {
		routeResult = result;
	}

	/**
	 * Only a response status of 3 draws anything. Markers follow list order, and the first alone
	 * gets a title, a distance snippet such as "120m" for a distance of 120, an open info window
	 * and the adapter, and is kept as firstBikeMarker. The list is replaced rather than extended,
	 * and earlier markers are not removed here.
	 */
	public void showNearbyBikes(NearbyBike nearbyBike, MarkerInfoWindowAdapter infoWindowAdapter) {
		if (nearbyBike.getStatus() == 3) {
			bikes = nearbyBike.getBikes();
			int length = bikes.size();
			bikeMarkers = new ArrayList<Marker>();
			for (int i = 0; i < length; i++) {
				BikeInfo bikeInfo = bikes.get(i);
				View markerView = LayoutInflater.from(context).inflate(R.layout.map_marker_view, null);
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
				MarkerOptions markerOption;
				Marker marker;
				if (i == 0) {
					markerOption = new MarkerOptions().icon(bitmapDescriptor)
							.position(new LatLng(Double.valueOf(bikeInfo.getLat()), Double.valueOf(bikeInfo.getLng())))
							.title("距离最近").snippet(bikeInfo.getDist() + "m").draggable(true);
					firstBikeMarker = map.addMarker(markerOption);
					firstBikeMarker.showInfoWindow();
					firstBikeMarker.setObject(bikeInfo);
					firstBikeMarker.setZIndex(1.0f);
					map.setInfoWindowAdapter(infoWindowAdapter);
					animateMarkerIn(firstBikeMarker);
					bikeMarkers.add(firstBikeMarker);
				} else {
					markerOption = new MarkerOptions().icon(bitmapDescriptor)
							.position(new LatLng(Double.valueOf(bikeInfo.getLat()), Double.valueOf(bikeInfo.getLng()))).draggable(true);
					marker = map.addMarker(markerOption);
					marker.setObject(bikeInfo);
					marker.setZIndex(1.0f);
					animateMarkerIn(marker);
					bikeMarkers.add(marker);
				}
			}
		}
	}

	public void setRouteOverlay(WalkRouteOverlay overlay) {
		routeOverlay = overlay;
	}

	/**
	 * Does nothing and returns false unless a route result is held. Otherwise it removes the
	 * overlay if one is set, animates the camera back to the saved centre over 1000 ms when asked,
	 * restores the centre marker when isAllCleared is true, and returns true. setCenter must have
	 * stored a centre before an animated reset.
	 */
	public boolean resetSelection(boolean isAllCleared, int buttonStatus, boolean isAnimated) {
		boolean routeCleared = false;
		if (routeResult != null) {
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
				routeOverlay = null;
				if (isAnimated) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 17), 1000, cameraCallback);
					Logger.getInstance().log("-------------", "Qbike 清楚路径轨迹");
				}
			}
			if (isAllCleared) {
				addMarkers(buttonStatus);
			}
			routeResult = null;
			routeCleared = true;
		}
		return routeCleared;
	}

	public LatLng getCenter() {
		return lastLatLng;
	}

	public void addLocationMarker(LatLng latLng) {
		if (locationMarker == null) {
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.location_marker));
			MarkerOptions options = new MarkerOptions();
			options.icon(bitmapDescriptor);
			options.anchor(0.5f, 0.5f);
			options.position(latLng);
			locationMarker = map.addMarker(options);
			locationMarker.setObject("marker_location");
			locationMarker.setClickable(false);
		}
	}

	/**
	 * Grows the marker from zero to full size in 300 ms at a constant rate.
	 */
	public void animateMarkerIn(Marker marker) {
		if (marker != null) {
			Animation animation = new ScaleAnimation(0, 1, 0, 1);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(300);
			marker.setAnimation(animation);
			marker.startAnimation();
		}
	}

	public Marker getScreenMarker() {
		return centerMarker;
	}

	public Marker getLocationMarker() {
		return locationMarker;
	}

	public Marker getInfoWindowMarker() {
		return firstBikeMarker;
	}

	public WalkRouteOverlay getRouteOverlay() {
		return routeOverlay;
	}

	/**
	 * The centre marker is removed and nulled first, so the next addMarkers call builds a new one.
	 * The list keeps its entries; its markers are only taken off the map.
	 */
	public void removeBikeMarkers() {
		if (centerMarker != null) {
			centerMarker.remove();
			centerMarker = null;
		}
		if (bikeMarkers != null) {
			Marker marker = null;
			for (int i = 0, size = bikeMarkers.size(); i < size; i++) {
				marker = bikeMarkers.get(i);
				if (!marker.getObject().toString().equals("marker_center")) {
					marker.remove();
				}
			}
		}
	}

	public void animateCenterMarker() {
		if (centerMarker != null) {
			LatLng latLng = centerMarker.getPosition();
			Point point = map.getProjection().toScreenLocation(latLng);
			// The target is 80 screen pixels above the marker, turned back into map coordinates
			// with the current projection.
			point.y -= 80;
			LatLng target = map.getProjection().fromScreenLocation(point);
			Animation animation = new TranslateAnimation(target);
			animation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					// Maps time to the share of the move: 0 gives 0, 0.25 gives 0.375, 0.5 gives
					// 0.5, 0.75 about 0.067 and 1 gives 0, so over 600 ms the marker rises halfway
					// to the target, about 40 pixels, and drops back to where it started.
					return (float) ((input <= 0.5) ? 0.5 - 2 * (0.5 - input) * (0.5 - input) : 0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
				}
			});
			animation.setDuration(600);
			centerMarker.setAnimation(animation);
			centerMarker.startAnimation();
		} else {
			Log.e("ama", "screenMarker is null");
		}
	}

	/**
	 * Same as resetSelection but without moving the camera or the centre marker.
	 */
	public void clearWalkRoute() {
		// The result is cleared even when no overlay was set, so a later resetSelection returns
		// false.
		if (routeResult != null) {
			if (routeOverlay != null) {
				routeOverlay.removeFromMap();
				routeOverlay = null;
			}
			routeResult = null;
		}
	}
}
