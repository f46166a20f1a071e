package com.elnovia.qbike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.elnovia.qbike.model.BikeInfo;
import com.elnovia.qbike.server.ApiServer;
import com.elnovia.qbike.service.GetuiIntentService;
import com.elnovia.qbike.ui.LoginRewardDialog;
import com.elnovia.qbike.ui.ReturnCartDialogs;
import com.elnovia.qbike.utils.AppUpdater;
import com.elnovia.qbike.utils.CountdownTimer;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.SessionCookies;
import com.elnovia.qbike.utils.location.LocationHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in Robolectric as a user would: the stand-in server, the device position, the screens
 * one after another, and screenshots.
 */
public final class AppDriver {

    /**
     * Tests read this field directly; startServer replaces it, so a test must not keep an earlier
     * reference.
     */
    public static ApiServer server;
    /**
     * Holds only activities started through start(); leaveAndReturn and close look their
     * controller up here.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppDriver() {
    }

    /** Starts a new stand-in server, in place of any earlier one, and points the app's qbike.api setting at it. */
    public static ApiServer startServer() {
        // Stopping the earlier server keeps at most one running across tests.
        if (server != null) {
            server.stop();
        }
        server = new ApiServer(0);
        server.start();
        // Set after start(), so the property holds the url of the running server.
        System.setProperty("qbike.api", server.url());
        return server;
    }

    /**
     * Clears the app's singletons, as a new process would: Robolectric makes a new Application for each
     * test but keeps static fields.
     */
    public static void newProcess() {
        // Each class listed must have a static field named instance, or the reflective write
        // throws.
        for (Class<?> type : new Class<?>[] {PreferenceUtils.class, CountdownTimer.class, AppUpdater.class,
                SessionCookies.class, ReturnCartDialogs.class, LoginRewardDialog.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Dropping the default bus keeps subscribers registered by an earlier test's screens from
        // receiving this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A fresh holder, so a position from an earlier test is not carried over.
        LocationHolder.info = new LocationHolder.LocationInfo();
        controllers.clear();
    }

    /** Grants the permissions the app asks for and sets the position the device reports. */
    public static void setPosition(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted with the location permissions, as the app asks for all
        // three.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 20 m accuracy and the current time make this a recent, usable fix.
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

    /** A new install on a new server, near the server's bikes, started through to the map. */
    public static Activity newUserAtTheMap() {
        startServer();
        newProcess();
        setPosition(31.0220, 121.4640);
        return firstStart();
    }

    /** A new user, whose deposit, identity and 10.00 元 wallet a test's call has put in order, signed in at the map. */
    public static Activity paidUserAtTheMap(String phone) {
        Activity main = newUserAtTheMap();
        // The new server shows 12 bikes near this position; signing in before they are drawn would
        // race the map's first load.
        waitFor(() -> bikeMarkers(main) == 12, "bike markers");
        // 1000 is in hundredths of a yuan: 1000 = 10.00 元.
        server.setUserPaid(phone, 1000);
        signIn(main, phone);
        return main;
    }

    /** A first start: the splash counts down, the guide is swiped to its last page and tapped, the map opens. */
    public static Activity firstStart() {
        Activity guide = afterCountdown(launch());
        lastGuidePage(guide);
        return tapLastGuidePage(guide);
    }

    /** Lets the splash count down and starts the screen it opens. */
    public static Activity afterCountdown(Activity splash) {
        // peek leaves the intent in place, so next() can still take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, "the splash to end");
        return next(splash);
    }

    public static void lastGuidePage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Index 3 is the last of the guide's four pages. false skips the smooth scroll, so there
        // is no animation to wait for.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the last guide page's image, the only tappable one, and starts the screen it opens. */
    public static Activity tapLastGuidePage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The pager's children are only the pages it has laid out, which is why lastGuidePage goes
        // to the last page first.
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
        // This consumes the intent; intents are taken oldest first, so one left over from an
        // earlier tap is returned before a newer one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The intent must name its component. An implicit intent has none and fails here.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, resume and makes the window visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the screen and comes back to it, as a user switching apps would. */
    public static void leaveAndReturn(Activity activity) {
        // This is the order Android runs when a user returns to a stopped screen. The activity
        // must have come from start(), or the lookup yields null.
        controllers.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Follows a screen's way back to the map, which is single-task: the screens above it close and the
     * map comes to the front again.
     */
    public static void backToMap(Activity from, Activity main) {
        // The wait only peeks, so the intent is still there to be taken on the next line.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, "the way back to the map");
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(main.getClass().getName())) {
            throw new AssertionError("not the map: " + intent);
        }
        // The screen above closes first, then the map restarts and resumes, as a single-task
        // activity brought to the front would.
        close(from);
        leaveAndReturn(main);
        settle();
    }

    /** Closes the screen, as Back or a screen brought to the front above it would. */
    public static void close(Activity activity) {
        // Removing the entry means each activity can be closed only once; a second close finds no
        // controller.
        controllers.remove(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Gives requests still under way a second to be answered. */
    public static void settle() {
        // An array so the lambda can count. The 11th check passes after 10 rounds of 100 ms looper
        // time, which is one second.
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 10, "");
    }

    /** Lets the main looper run, the clock advance and the server answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        // 300 rounds of 100 ms give 30 s of looper time before the wait fails.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // Advancing the paused looper clock runs delayed tasks such as the splash countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A real pause lets the server's thread answer, since it does not follow the
                // looper clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Taps the view after a user's pause: xUtils drops a tap that comes within 300 ms of the last one.
     * A view that is disabled or not shown fails the test, as a finger's tap would do nothing there.
     */
    public static void click(View view) {
        if (!view.isEnabled() || !view.isShown()) {
            throw new AssertionError("a tap on a view that is " + (view.isEnabled() ? "not shown" : "disabled"));
        }
        try {
            // 310 ms is 10 ms past the 300 ms window, so every click costs that much real time.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view at (x, y) as a finger would, and lets the app answer. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 80 ms apart at one point count as a tap, well short of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a finger across the view's middle from x to x2, as a swipe. */
    public static void swipe(View view, float x, float x2) {
        long now = SystemClock.uptimeMillis();
        // The view must be laid out, or its height is 0 and the swipe runs along its top edge.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move halfway lets the view see a drag between down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, (x + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the marker of the given bike where the map draws it. */
    public static void tapBike(Activity main, String bid) {
        MapView mapView = (MapView) main.findViewById(R.id.map_home);
        Marker marker = markers(main).stream()
                .filter(m -> m.getObject() instanceof BikeInfo && ((BikeInfo) m.getObject()).getBid().equals(bid))
                .findFirst().orElseThrow(() -> new AssertionError("no marker for bike " + bid));
        // Turns the marker's map position into pixels within mapView.
        Point point = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
        // a bike's icon stands above its point
        tap(mapView, point.x, point.y - 10);
    }

    /**
     * Signs in from the map's person icon with the code the server sent to the phone, as its owner
     * would read it, and returns the login screen once the map has taken in the session.
     */
    public static Activity signIn(Activity main, String phone) {
        // performClick here skips click()'s 310 ms pause and its enabled and shown check.
        main.findViewById(R.id.left_layout).performClick();
        Activity login = next(main);
        // Arguments run left to right: askForCode sends the phone before smsCode reads the code
        // the server sent.
        typeCode(askForCode(phone), server.smsCode(phone));
        waitFor(login::isFinishing, "sign-in");
        settle(); // the map asks for the user's status
        return login;
    }

    /**
     * Sends the phone number from the login screen's dialog and returns that dialog once it shows
     * the code boxes and the server has sent the code.
     */
    public static Dialog askForCode(String phone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_phone_edit)).setText(phone);
        dialog.findViewById(R.id.login_phone_next).performClick();
        // Both must hold. Without the boxes typeCode has nothing to fill, and without the code it
        // would get null.
        waitFor(() -> dialog.findViewById(R.id.verifyView) != null && server.smsCode(phone) != null, "the code");
        return dialog;
    }

    /**
     * Plays the wallet's authorisation pages in the login web view: the server's redirect page
     * (open/login) answers for the wallet code, carrying the app's session as the synced cookie, and
     * hands its envelope to the page's qBaoLogin.jumpToLogin bridge.
     */
    public static void walletPage(Activity web, String walletCode) throws Exception {
        String shown = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded url must carry redirect_uri; without it getQueryParameter returns null and
        // this line throws.
        if (!shown.startsWith("https://") || !Uri.parse(shown).getQueryParameter("redirect_uri").startsWith("https://")) {
            throw new AssertionError("the wallet's pages are not on https: " + shown);
        }
        // The test fetches the page itself, not the web view, sending the cookie the app holds
        // after sign-in.
        HttpURLConnection page = (HttpURLConnection) new URL(server.url() + "/api/open/login?code=" + walletCode)
                .openConnection();
        page.setRequestProperty("Cookie", SessionCookies.getInstance().getLoginCookie());
        String envelope = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("qBaoLogin");
        Method jumpToLogin = bridge.getClass().getMethod("jumpToLogin", String.class);
        // Needed because invoking even a public method fails when the bridge's class is not
        // public.
        jumpToLogin.setAccessible(true);
        jumpToLogin.invoke(bridge, envelope);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with the given id and starts the screen it opens, once that has loaded. */
    public static Activity open(Activity from, int id) {
        click(from.findViewById(id));
        Activity next = next(from);
        settle();
        return next;
    }

    /** Opens the user centre from the map's person icon. */
    public static Activity userCenter(Activity main) {
        return open(main, R.id.left_layout);
    }

    /** Pulls the screen's list down, as a user asking for it anew. */
    public static void pullToRefresh(Activity screen, int swipe) {
        // Reads SwipeRefreshLayout's private mListener and calls it directly, with no spinner and
        // no wait; callers settle or wait afterwards.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.findViewById(swipe), "mListener")
                .onRefresh();
    }

    /** Binds the wallet account through the user centre's settings, and returns the account screen. */
    public static Activity bindWallet(Activity userCenter, String walletCode) throws Exception {
        click(userCenter.findViewById(R.id.mine_setting));
        Activity settings = next(userCenter);
        click(settings.findViewById(R.id.setting_save));
        Activity account = next(settings);
        click(account.findViewById(R.id.account_save));
        walletPage(next(account), walletCode);
        return account;
    }

    /** Types the code into the dialog's code boxes, one character a box. */
    public static void typeCode(Dialog dialog, String code) {
        ViewGroup boxes = (ViewGroup) dialog.findViewById(R.id.verifyView);
        // box counts only EditText children. The code needs at least as many characters as there
        // are boxes, or substring throws.
        for (int i = 0, box = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                ((EditText) boxes.getChildAt(i)).setText(code.substring(box, ++box));
            }
        }
    }

    /** Taps the view with the given id in the latest dialog. */
    public static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest dialog shows a text view whose text contains the given one. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null before any dialog has been shown; isShowing leaves out one already dismissed.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search. Any TextView subclass, such as a button or an edit box, counts as
     * showing its text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text the app last showed as a toast. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The markers on the main screen's map. */
    public static List<Marker> markers(Activity main) {
        MapView mapView = (MapView) main.findViewById(R.id.map_home);
        // Reads the map's private markers field.
        return ReflectionHelpers.getField(mapView.getMap(), "markers");
    }

    /** The markers on the main screen's map whose object is a bike. */
    public static long bikeMarkers(Activity main) {
        return markers(main).stream().filter(m -> m.getObject() instanceof BikeInfo).count();
    }

    /** Taps the map's scan button and closes the parking notice that the first tap shows. */
    public static void tapScan(Activity main) {
        // Granted before the tap, so the scan opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main.findViewById(R.id.ll_scan_qrcode));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.close_img));
    }

    /** Scans the bike's code from the map; the lock's push confirms the unlock and the map shows the ride. */
    public static void unlock(Activity main, String bikeId) throws WriterException {
        tapScan(main);
        CaptureActivity scanner = (CaptureActivity) next(main);
        scanner.decodeFrame(qrFrame("https://api.service.example/api?bikeId=" + bikeId));
        Activity openLock = next(scanner);
        settle(); // the lock opens
        push("{\"type\":1,\"data\":{\"useBikeResult\":1}}");
        backToMap(openLock, main);
    }

    /** Taps 我要还车 on the riding map and 车已关锁 in its confirmation, and waits for the server's answer. */
    public static void tapReturn(Activity main) {
        click(main.findViewById(R.id.ll_send_back));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
    }

    /** The push server hands the JSON payload to the app's registered push service, which the host runs. */
    public static void push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().deliverPayload(payload.getBytes(StandardCharsets.UTF_8));
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips other services the delivery started. If GetuiIntentService was never started the
        // queue runs out and this line throws.
        while (!GetuiIntentService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // flags 0 and start id 1, as for a first start.
        Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera frame showing the text as a QR code. */
    public static Bitmap qrFrame(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // A set matrix cell is a dark module. Each of the 240×240 cells becomes one pixel.
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return frame;
    }

    /**
     * Adds a photo through the picture grid's camera entry: the grid's add tile, the dialog's camera row,
     * and the camera app's answer, a small thumbnail.
     */
    public static void takePhoto(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.gv_pic_list);
        // The add tile is the grid's last item.
        int last = grid.getAdapter().getCount() - 1;
        // getChildAt(last) is the add tile only while the grid shows its first item, so every tile
        // must be on screen.
        grid.performItemClick(grid.getChildAt(last), last, last);
        cameraAnswers();
    }

    /** Picks the photo dialog's camera row; the camera app answers with a small thumbnail. */
    public static void cameraAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tapInDialog(R.id.camera);
        // The photo dialog starts the picker screen, and the picker in turn asks for the camera.
        Activity picker = start(shadowOf(app).getNextStartedActivity());
        // A thumbnail goes under the "data" extra, as camera apps return for an image capture
        // without an output file.
        Intent answer = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
