package com.elnovia.qbike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.elnovia.qbike.server.ApiServer;
import com.elnovia.qbike.ui.LoginRewardDialog;
import com.elnovia.qbike.ui.ReturnCartDialogs;
import com.elnovia.qbike.utils.AppUpdater;
import com.elnovia.qbike.utils.CountdownTimer;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.SessionCookies;
import com.elnovia.qbike.utils.location.LocationHolder;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in Robolectric as a user would: the stand-in server, the device position, the screens
 * one after another, and screenshots.
 */
public final class AppDriver {

    public static ApiServer server;

    private AppDriver() {
    }

    /** Starts a new stand-in server, in place of any earlier one, and points the app's qbike.api setting at it. */
    public static ApiServer startServer() {
        if (server != null) {
            server.stop();
        }
        server = new ApiServer(0);
        server.start();
        System.setProperty("qbike.api", server.url());
        return server;
    }

    /**
     * Clears the app's singletons, as a new process would: Robolectric makes a new Application for each
     * test but keeps static fields.
     */
    public static void newProcess() {
        for (Class<?> type : new Class<?>[] {PreferenceUtils.class, CountdownTimer.class, AppUpdater.class,
                SessionCookies.class, ReturnCartDialogs.class, LoginRewardDialog.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        LocationHolder.info = new LocationHolder.LocationInfo();
    }

    /** Grants the permissions the app asks for and sets the position the device reports. */
    public static void setPosition(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the launcher activity the manifest declares. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** A first start: the splash counts down, the guide is swiped to its last page and tapped, the map opens. */
    public static Activity firstStart() {
        Activity guide = afterCountdown(launch());
        lastGuidePage(guide);
        return tapLastGuidePage(guide);
    }

    /** Lets the splash count down and starts the screen it opens. */
    public static Activity afterCountdown(Activity splash) {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, "the splash to end");
        return next(splash);
    }

    public static void lastGuidePage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the last guide page's image, the only tappable one, and starts the screen it opens. */
    public static Activity tapLastGuidePage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.guide_img);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        return next(guide);
    }

    /** Starts the activity that the given one asked for last, or null if it asked for none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run, the clock advance and the server answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The markers on the main screen's map whose object is a bike. */
    public static long bikeMarkers(Activity main) {
        MapView mapView = (MapView) main.findViewById(R.id.map_home);
        List<Marker> markers = ReflectionHelpers.getField(mapView.getMap(), "markers");
        return markers.stream().filter(m -> m.getObject() instanceof com.elnovia.qbike.model.BikeInfo).count();
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
