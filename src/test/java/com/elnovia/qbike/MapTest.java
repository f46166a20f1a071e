/*
 * Exercises the map screen against AppDriver.server's bikes around one position. The tests cover
 * the markers and the nearest-bike label, the price and walking distance of a tapped bike, the
 * no-bikes and not-served answers, the buttons before the first location, the location permission
 * and the compass, popup banners, the service menu, and the update download. Each test begins in a
 * new process with the server restarted and the position at the bikes; a test may move the
 * position before it starts the app. Map and network work is asynchronous, so results are awaited
 * with AppDriver.waitFor.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.elnovia.qbike.config.StoragePaths;
import com.elnovia.qbike.ui.AuthenticationActivity;
import com.elnovia.qbike.ui.DepositRechargeActivity;
import com.elnovia.qbike.ui.HtmlShowActivity;
import com.elnovia.qbike.ui.LoginActivity;
import com.elnovia.qbike.ui.MessageCenterActivity;
import com.elnovia.qbike.ui.TextShowActivity;
import com.elnovia.qbike.ui.UserGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void newProcess() {
        AppDriver.startServer();
        AppDriver.newProcess();
        // The position set before the app starts is the one its first location reports; the tests
        // that use it expect 12 bike markers around it.
        AppDriver.setPosition(31.0220, 121.4640);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingABikeShowsItsPriceAndTheWalkToIt() {
        Activity main = AppDriver.firstStart();
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) == 12, "bike markers");
        // the map draws the label that marks the nearest bike
        View mapView = main.findViewById(R.id.map_home);
        StringBuilder drawn = new StringBuilder();
        // The canvas only records the characters passed to drawText, so the string holds all the
        // text the map view draws and nothing else.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.append(text, start, end);
            }
        });
        // At this point the nearest-bike label is the only text drawn.
        assertEquals("距离最近", drawn.toString());
        // bike 100000000003 is of type 2: 0.50 元 each 30 minutes, about 400 m from the user
        AppDriver.tapBike(main, "100000000003");
        // The distance appears once the walking route is ready; the price fields then show the
        // tapped bike.
        AppDriver.waitFor(() -> text(main, R.id.tv_walk_distance).endsWith("米"), "the walking route");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bike_hint).getVisibility());
        assertEquals("0.50元", text(main, R.id.tv_walk_price));
        assertEquals("每30分钟", text(main, R.id.tv_walk_price_time));
        int metres = Integer.parseInt(text(main, R.id.tv_walk_distance).replace("米", ""));
        // Allows 50 m either way around 400 m; the metres are put in the failure message.
        assertTrue(metres + " m", metres > 350 && metres < 450);
        // Signed out, the ride button asks the user to sign in.
        assertEquals("立即登录可完成用车", text(main, R.id.btn_bicycling));
    }

    @Test
    public void theNearAnswersComeOnTheFirstFixOnMapMovesAndOnTheButtons() {
        AppDriver.setPosition(31.0400, 121.4640); // 2 km north of the server's bikes
        Activity main = AppDriver.firstStart();
        // With no bikes near the first location, the app answers with a toast and adds no markers.
        AppDriver.waitFor(() -> "附近暂无车辆".equals(AppDriver.lastToast()), "the no-bikes answer");
        AppDriver.settle();
        assertEquals(0, AppDriver.bikeMarkers(main));

        AMap map = ((MapView) main.findViewById(R.id.map_home)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.0220, 121.4640), 17)); // dragged over the bikes
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) == 12, "the bikes where the map was dragged");

        // The location button brings the map back to the user, where there are no bikes, so the
        // markers go.
        AppDriver.click(main.findViewById(R.id.imageView_location));
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) == 0, "the map back at the user");

        // Moving the camera to a place the server does not serve gets the not-served toast.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.5431, 114.0579), 17));
        AppDriver.waitFor(() -> "当前区域暂未开通服务，敬请期待".equals(AppDriver.lastToast()), "the not-served answer");
        // Resetting the toasts means the refresh wait can only pass on a new toast, not on the one
        // just shown.
        ShadowToast.reset();
        AppDriver.click(main.findViewById(R.id.ll_refresh));
        AppDriver.waitFor(() -> "当前区域暂未开通服务，敬请期待".equals(AppDriver.lastToast()), "the refresh");
    }

    @Test
    public void beforeTheFirstFixTheButtonsWaitAndTheFixCentresTheMap() {
        Activity first = AppDriver.firstStart();
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(first) == 12, "bike markers");
        // The first start gets past the first-run screens, so the launch below goes from the
        // countdown straight to the map.
        AppDriver.newProcess();
        LocationManager manager =
                (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix on this start
        Activity main = AppDriver.afterCountdown(AppDriver.launch());
        AppDriver.settle();
        // The location and refresh buttons are used before any location is known; the first
        // location, set below, must then centre the map.
        AppDriver.click(main.findViewById(R.id.imageView_location));
        AMap map = ((MapView) main.findViewById(R.id.map_home)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.0220, 121.4640), 17)); // dragged over the bikes
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) == 12, "the bikes where the map was dragged");
        AppDriver.tapBike(main, "100000000003");
        AppDriver.waitFor(() -> text(main, R.id.tv_walk_distance).endsWith("米"), "the walking route");
        AppDriver.click(main.findViewById(R.id.ll_refresh));
        AppDriver.setPosition(31.0250, 121.4600);
        // The camera must reach the new latitude within 1e-4 degrees, and the user's marker,
        // tagged marker_location, must be on the map.
        AppDriver.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 31.0250) < 1e-4, "the map on the fix");
        assertTrue(AppDriver.markers(main).stream().anyMatch(m -> "marker_location".equals(m.getObject())));
    }

    @Test
    public void locationGrantedAtTheMapIsUsedAndTheCompassStopsWithTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // With both location permissions denied, the map screen asks for permission, and the
        // request holds coarse location only.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor lets the map register a compass listener, which closing the
        // activity must remove.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Activity main = AppDriver.firstStart();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        shadowOf(app).grantPermissions(asked);
        // The permission result is passed to the activity directly after granting it, and the
        // granted location is then used to load the bikes.
        main.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) == 12, "bike markers");
        AppDriver.close(main);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void thePopupBannersPagesLeadWhereTheirTypesSay() {
        // Pairs of banner type and the activity its tap must start, in one array: index 2i holds
        // the type and 2i+1 the class.
        String[] targets = {"1", HtmlShowActivity.class.getName(), "2", TextShowActivity.class.getName(),
            "3", MessageCenterActivity.class.getName(), "6", LoginActivity.class.getName(),
            "7", DepositRechargeActivity.class.getName(), "8", AuthenticationActivity.class.getName()};
        for (int i = 0; i < targets.length; i += 2) {
            int type = Integer.parseInt(targets[i]);
            // Type 1 carries a page URL; every other type carries HTML, which the type 2 page
            // shows as plain text.
            AppDriver.server.addBanner(2, 1, type, "", type == 1 ? AppDriver.server.url() + "/api/wap/ad.html"
                    : "<p>骑行<b>须知</b></p>", "活动" + type);
        }
        Activity main = AppDriver.firstStart();
        // the first-run tips on the map come first
        View guide = main.findViewById(R.id.iv_guide);
        // Two taps dismiss the first-run tips; only then does the popup banner start.
        guide.performClick();
        guide.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_guide).getVisibility());
        AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, "the popup banner");
        Activity banner = AppDriver.next(main);
        ViewGroup pages = (ViewGroup) banner.findViewById(R.id.loop_view);
        ViewGroup dots = (ViewGroup) banner.findViewById(R.id.dot_layout);
        assertEquals(6, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            // a tap opens the page shown; a swipe to the left shows the next page and moves its dot
            AppDriver.tap(pages, pages.getWidth() / 2f, pages.getHeight() / 2f);
            Intent opened = shadowOf(banner).getNextStartedActivity();
            assertEquals(targets[2 * i + 1], opened.getComponent().getClassName());
            if (i == 1) {
                Activity text = Robolectric.buildActivity(TextShowActivity.class, opened).setup().get();
                assertEquals("骑行须知", ((TextView) text.findViewById(R.id.content)).getText().toString().trim());
            }
            // A swipe from 80% to 20% of the width moves one page on; after page i the selected
            // dot is (i + 1) % 6, so after page 5 it wraps to dot 0.
            AppDriver.swipe(pages, pages.getWidth() * 0.8f, pages.getWidth() * 0.2f);
            ImageView dot = (ImageView) dots.getChildAt((i + 1) % 6).findViewById(R.id.barner_dot_img);
            assertEquals(R.drawable.banner_item_selected, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        assertTrue(banner.isFinishing());
    }

    @Test
    public void theCustomerServiceIconsOpenTheirScreens() {
        Activity main = AppDriver.firstStart();
        AppDriver.click(main.findViewById(R.id.imageView_service));
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, "the service icons");
        GridView icons = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gv_service_list);
        // The service grid has three icons; the customer layout of the second one opens the user
        // guide.
        assertEquals(3, icons.getAdapter().getCount());
        icons.getAdapter().getView(1, null, icons).findViewById(R.id.ll_customer).performClick();
        assertEquals(UserGuideActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedFromTheServer() throws Exception {
        byte[] apk = new byte[10000]; // the package's content is not looked at here
        // A fixed seed gives the same bytes on every run.
        new java.util.Random(2).nextBytes(apk);
        AppDriver.server.setLatestVersion("2.0", "更稳定的开锁", apk, 0);
        // External storage reads as mounted before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.firstStart();
        AppDriver.waitFor(() -> AppDriver.dialogShows("更稳定的开锁"), "the update dialog");
        AppDriver.tapInDialog(R.id.confirm);
        // The file is named from the offered version, and its bytes must match the package served.
        File file = new File(StoragePaths.fileDir, "ticket_2.0.apk");
        AppDriver.waitFor(file::exists, "the download");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
