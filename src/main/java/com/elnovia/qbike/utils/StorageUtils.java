/*
 * Reports whether external storage is mounted, going by Environment's storage state string.
 */
package com.elnovia.qbike.utils;

import android.os.Environment;

/*
 *sd卡相关功能
 */
public class StorageUtils {
    public static boolean isStorageMounted () {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
