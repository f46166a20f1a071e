/*
 * Builds, once when the class loads, the app's storage directory layout and a few shared runtime
 * values. Every directory is a string joined onto appDir, which sits under the external storage
 * root, so nothing here creates a folder on disk.
 */
package com.elnovia.qbike.config;

import android.os.Environment;

import com.amap.api.maps.model.LatLng;
import com.elnovia.qbike.utils.AppUtils;

import java.io.File;

public class StoragePaths {

    /**
     * The version name is read once at class load, so the string stays fixed for the life of the
     * process.
     */
    public static final String userAgent = "qbike-android/" + AppUtils.getVersionName();

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String dataDir = Environment.getDataDirectory().getAbsolutePath();

    public static final String appDir = externalStorageDir + File.separator + AppUtils.getPackageName();

    public static final String logDir = appDir + "/log";
    public static final String cacheDir = appDir + "/cache";
    public static final String fileDir = cacheDir + "/file";
    public static final String imageDir = cacheDir + "/image";
    public static final String startupDir = cacheDir + "/startup";
    public static final String audioDir = cacheDir + "/audio";
    public static final String videoDir = cacheDir + "/vedio";
    /**
     * Differs from imageDir by one letter and is a separate folder.
     */
    public static final String imagesDir = cacheDir + "/images";
    /**
     * Differs from fileDir by one letter and is a separate folder.
     */
    public static final String filesDir = cacheDir + "/files";

    public static final String picDir = imageDir + "/pic";
    public static final String thumbnailDir = imageDir + "/thumbnail";


    public static final String saveDir = appDir + "/save";

    /**
     * Not final: starts as "mobile" and can be reassigned at runtime.
     */
    public static String networkType = "mobile";
    /**
     * Mutable fallback position; LatLng takes latitude first, then longitude.
     */
    public static LatLng defaultLatLng = new LatLng(39.924445, 116.397797);

    /**
     * Each version code gets its own key.
     */
    public static final String evaluateShowTimeKey = "evaluate_show_time_" + AppUtils.getVersionCode();
}
