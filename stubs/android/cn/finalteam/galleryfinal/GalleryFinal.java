// Stand-in for GalleryFinal: takes or picks photos through the system's camera and gallery intents.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {
    private static CoreConfig coreConfig;
    static OnHanlderResultCallback pendingCallback;
    static List<PhotoInfo> pendingSelected = new ArrayList<>();

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void a(CoreConfig config) {
        coreConfig = config;
    }

    public static void a(int requestCode, OnHanlderResultCallback callback) {
        start(requestCode, false, 1, new ArrayList<PhotoInfo>(), callback);
    }

    public static void b(int requestCode, OnHanlderResultCallback callback) {
        start(requestCode, true, 1, new ArrayList<PhotoInfo>(), callback);
    }

    public static void b(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        start(requestCode, false, config.maxSize, config.selected, callback);
    }

    private static void start(int requestCode, boolean camera, int max, List<PhotoInfo> selected,
                              OnHanlderResultCallback callback) {
        if (coreConfig == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            return;
        }
        pendingCallback = callback;
        pendingSelected = new ArrayList<>(selected);
        Intent intent = new Intent(coreConfig.context, PhotoPickActivity.class)
                .putExtra(PhotoPickActivity.EXTRA_REQUEST_CODE, requestCode)
                .putExtra(PhotoPickActivity.EXTRA_CAMERA, camera)
                .putExtra(PhotoPickActivity.EXTRA_MAX, Math.max(1, max))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.context.startActivity(intent);
    }
}
