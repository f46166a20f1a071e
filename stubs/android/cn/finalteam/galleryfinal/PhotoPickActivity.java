// Stand-in for GalleryFinal's picker screen: a window-less Activity that asks the system camera or gallery.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends Activity {
    static final String EXTRA_REQUEST_CODE = "gf_request_code";
    static final String EXTRA_CAMERA = "gf_camera";
    static final String EXTRA_MAX = "gf_max";
    private static final int PICK = 1;
    private static int nextId = 1;

    private int requestCode;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (max > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        try {
            startActivityForResult(intent, PICK);
        } catch (RuntimeException e) {
            fail("无法打开相机或相册");
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            fail("已取消");
            return;
        }
        List<PhotoInfo> photos = new ArrayList<>();
        try {
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                // Without EXTRA_OUTPUT the system camera hands back only a small thumbnail bitmap
                // in "data", so this stub saves a low-resolution JPEG, where GalleryFinal has the
                // camera write a full-size file.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    File file = newCacheFile("jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    photos.add(new PhotoInfo(file.getAbsolutePath(), nextId++, "camera"));
                }
            } else {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                    photos.add(new PhotoInfo(toPath(uri), nextId++, uri.toString()));
                }
            }
        } catch (IOException | RuntimeException e) {
            fail("图片读取失败");
            return;
        }
        if (photos.isEmpty()) {
            fail("未获取到图片");
            return;
        }
        succeed(photos);
    }

    private String toPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = newCacheFile(ext != null ? ext : "jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private File newCacheFile(String ext) {
        return new File(getCacheDir(), "gf_" + System.currentTimeMillis() + "_" + nextId + "." + ext);
    }

    // Earlier photos stay in front; the oldest drop out when the new ones exceed the max count.
    private void succeed(List<PhotoInfo> photos) {
        List<PhotoInfo> result = new ArrayList<>(GalleryFinal.pendingSelected);
        result.addAll(photos);
        while (result.size() > max) {
            result.remove(0);
        }
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.pendingCallback;
        GalleryFinal.pendingCallback = null;
        if (callback != null) {
            callback.onHanlderSuccess(requestCode, result);
        }
        finish();
    }

    private void fail(String message) {
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.pendingCallback;
        GalleryFinal.pendingCallback = null;
        if (callback != null) {
            callback.onHanlderFailure(requestCode, message);
        }
        finish();
    }
}
