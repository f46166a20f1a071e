/*
 * Static helpers for toasts and string lookup, for formatting money, durations and dates, and for
 * phone and version checks. Others handle the keyboard, network type, APK install, and device,
 * package and channel details. Context-dependent methods without a context parameter use app(), so
 * they rely on QBikeApplication.getInstance() returning the running application.
 */
package com.elnovia.qbike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.config.StoragePaths;

import java.io.File;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用通用工具：提示、格式化、设备与版本信息
 */
public class AppUtils {

    private static Context app() {
        return QBikeApplication.getInstance();
    }

    public static void showMessage(String message) {
        Toast.makeText(app(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastById(int resId) {
        showMessage(getStringById(resId));
    }

    public static String getStringById(int resId) {
        return app().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return app().getString(resId, args);
    }

    /**
     * 金额单位为分，显示为元，保留两位小数：150 → "1.50"
     */
    public static String formatPrice(long cents) {
        // The sign is written once and both parts use absolute values, so -150 gives "-1.50" and
        // -5 gives "-0.05". In the second case cents/100 is 0, so the sign has to come from cents
        // itself.
        return String.format(Locale.US, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents / 100), Math.abs(cents % 100));
    }

    /**
     * 秒数转为分钟数，不足一分钟按一分钟计：61 → "2"
     */
    public static String formatMinutes(int seconds) {
        // Adding 59 before integer division rounds up: 60 gives 1, 0 gives 0.
        return String.valueOf((seconds + 59) / 60);
    }

    /**
     * 秒数转为 分:秒，如 905 → "15:05"
     */
    public static String formatDuration(int seconds) {
        // Minutes are not split into hours: 3600 gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDateTime(long millis) {
        // A new formatter on each call means no SimpleDateFormat is shared between threads; the
        // device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDateTimeSeconds(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 中国大陆手机号：1开头，第二位3-9，共11位
     */
    public static boolean isPhoneNumber(String phone) {
        // null returns false instead of throwing, and matches() needs the whole string to fit, so
        // spaces or a +86 prefix fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 按点分隔的数字逐段比较，服务器版本更高时返回true：("1.2.9", "1.10") → true
     */
    public static boolean isVersionNewer(String current, String server) {
        String[] now = current.split("\\.");
        String[] next = server.split("\\.");
        // Missing segments count as 0, so "1.0" against "1" is equal and returns false, and the
        // first differing segment decides. Non-numeric segments such as "2-beta" throw
        // NumberFormatException.
        for (int i = 0; i < Math.max(now.length, next.length); i++) {
            int a = i < now.length ? Integer.parseInt(now[i].trim()) : 0;
            int b = i < next.length ? Integer.parseInt(next[i].trim()) : 0;
            if (a != b) {
                return b > a;
            }
        }
        return false;
    }

    /**
     * 0到1的透明度转为两位十六进制：0.5 → "80"
     */
    public static String toHexAlpha(float alpha) {
        // Input is clamped to 0..1 before scaling: 1.5 gives "ff", -1 gives "00", and 0.25 × 255 =
        // 63.75 rounds to 64, which is "40".
        return String.format("%02x", Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the keyboard be
        // dismissed.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 记录当前网络类型（wifi或mobile），随请求头phoneNetWorkType发送
     */
    public static void updateNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or a disconnected one, is also recorded as "mobile"; only a connected
        // Wi-Fi network gives "wifi".
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        // The value stays in this static field until the next call.
        StoragePaths.networkType = wifi ? "wifi" : "mobile";
    }

    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    public static void exitApp() {
        // Kills the process outright, so no activity is finished and no lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getChatUrl() {
        return "https://api.rideshare.example/api/wap/chat/index.html?devId=" + getDeviceInfo();
    }

    public static String getDeviceInfo() {
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package, so the checked exception is rethrown unchecked
            // rather than forced on callers.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getPackageName() {
        return app().getPackageName();
    }

    /**
     * 渠道号取自清单的 meta-data CHANNEL
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data or a missing key yields "". Bundle.getString also falls back to ""
            // when CHANNEL was parsed as a number rather than a string.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing interface, one without a hardware address, or any exception gives "".
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; mac != null && i < mac.length; i++) {
                // Bytes are joined with colons in lowercase hex, and %02x prints a negative byte
                // as its unsigned value, so -1 becomes "ff".
                builder.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i]));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
