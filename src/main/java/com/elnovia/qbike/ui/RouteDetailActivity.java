/*
 * Shows one trip on a map. onCreate reads the trip id, forwards the bundle to the map view, sets
 * up the map and posts a detail request under tag 256. handleResponse passes the TripDetailInfo to
 * showTripDetail, which fills the user, bike, distance and time fields and hands the encoded track
 * string to drawRoute. drawRoute turns that string into points, draws them as a line and marks the
 * first and last point. The activity's lifecycle calls are forwarded to the MapView.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.TripDetailInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.ImageLoadUtils;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_route_detail)
public class RouteDetailActivity extends BaseActivity {

    @ViewInject(R.id.route_image_photo)
    private ImageView headImage;

    @ViewInject(R.id.user_name)
    private TextView userNameText;

    @ViewInject(R.id.car_name)
    private TextView carNameText;

    @ViewInject(R.id.route_text_distance)
    private TextView distanceText;

    @ViewInject(R.id.route_text_time)
    private TextView timeText;

    @ViewInject(R.id.route_map)
    private MapView mapView;

    /**
     * Null until initMap runs. drawRoute relies on it, which onCreate ensures by calling initMap
     * before the request.
     */
    private AMap aMap;

    /**
     * Replaced in onCreate by the id extra, which is null when the extra is absent.
     */
    private String tripId = "";

    private void loadTripDetail() {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/user/trip/detail");
        params.addParameter("id", tripId);
        // Tag 256 comes back as msg.what and routes the TripDetailInfo to showTripDetail.
        params.post(new QbikeCallback<TripDetailInfo>(this, 256, TripDetailInfo.class));
    }


    public static void start(Context context, String id) {
        Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private void showTripDetail(TripDetailInfo tripInfo) {
        ImageLoadUtils.loadImageWithOptions(headImage, tripInfo.headPortrait, ImageLoadUtils.buildCircleOptions());
        // A null mobile number is shown as an empty string.
        userNameText.setText(tripInfo.userMobile == null ? "" : tripInfo.userMobile);
        // Distance is shown as the raw value with a metre suffix; time goes through
        // AppUtils.formatMinutes.
        distanceText.setText(tripInfo.distance + "米");
        timeText.setText(AppUtils.formatMinutes(tripInfo.useTime) + "分钟");
        // Parallel arrays pair the label and the bike id with their colours and sizes, index by
        // index.
        SpanUtils.appendStyledText(carNameText,
                new String[]{"车辆编号: ", tripInfo.bikeId},
                new String[]{String.valueOf(getResources().getColor(R.color.color_555555)),
                        String.valueOf(getResources().getColor(R.color.color_999999))},
                new String[]{"14", "13"});
        drawRoute(tripInfo.points);
    }

    /**
     * A null or empty pos only shows a message. Otherwise the string is parsed into points, drawn
     * as a line and given start and end markers.
     */
    private void drawRoute(String pos) {
        if (TextUtils.isEmpty(pos)) {
            AppUtils.showMessage("暂无行程轨迹");
        }else{
            // 轨迹点以#分隔，跳过第一段，每段为"经度,纬度"
            String[] poss = pos.split("#");
            Logger.getInstance().log("--List:", "" + poss.length);
            List<LatLng> list = new ArrayList<LatLng>();
            // Each segment is "longitude,latitude" and LatLng takes latitude first. For
            // "#116.3,39.9#116.4,40.0" the loop yields (39.9, 116.3) and (40.0, 116.4). A segment
            // without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
            // NumberFormatException.
            for (int i = 1; i < poss.length; i++) {
                String[] temp = poss[i].split(",");
                LatLng point = new LatLng(Double.valueOf(temp[1]), Double.valueOf(temp[0]));
                list.add(point);
            }
            // A string with a single segment, such as "abc", gives no points. Returning here keeps
            // list.get(0) below from throwing.
            if (list.isEmpty()) {
                AppUtils.showMessage("暂无行程轨迹");
                return;
            }

            aMap.addPolyline(new PolylineOptions()
                    .addAll(list)
                    .width(15)
                    .color(Color.parseColor("#518ced")));

            // The bounds are built from the first and last point only, not from every point of the
            // track.
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(list.get(0));
            builder.include(list.get(list.size() - 1));
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 50, 50, 50, 50));

            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(list.get(0), 13));

            LatLng startPos = list.get(0);
            // Each marker inflates its own copy of map_center_marker_view and swaps in its image,
            // and fromView renders that view into the marker icon. Anchor (0.5, 1) puts the icon's
            // bottom centre on the point.
            View startView = LayoutInflater.from(this).inflate(R.layout.map_center_marker_view, null);
            ImageView startIv = (ImageView) startView.findViewById(R.id.iv_marker);
            startIv.setImageResource(R.drawable.amap_start);
            aMap.addMarker(new MarkerOptions()
                    .position(startPos)
                    .anchor(0.5f, 1)
                    .icon(BitmapDescriptorFactory.fromView(startView)));

            View endView = LayoutInflater.from(this).inflate(R.layout.map_center_marker_view, null);
            ImageView endIv = (ImageView) endView.findViewById(R.id.iv_marker);
            endIv.setImageResource(R.drawable.amap_end);
            aMap.addMarker(new MarkerOptions()
                    .position(list.get(list.size() - 1))
                    .anchor(0.5f, 1)
                    .icon(BitmapDescriptorFactory.fromView(endView)));
        }
    }


    private void initMap() {
        // The null check makes initMap safe to call more than once, so setupMapUi runs once per
        // map.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMapUi();
        }
    }


    private void setupMapUi() {
        // Hides the scale and zoom controls and turns on the my-location layer.
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
    }


    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case 256:
                showTripDetail((TripDetailInfo) baseModle.obj);
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideProgress();
        switch (msg.what) {

        }
        return super.handleResponseError(msg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView gets onCreate with the saved bundle before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("行程详情");
        tripId = getIntent().getStringExtra("id");
        initMap();
        loadTripDetail();
    }

    /**
     * This and the next three overrides forward the lifecycle to MapView, which the map view needs
     * for its rendering and its saved state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
