// Stand-in for zxing's Android CaptureActivity: no camera, frames are handed in as Bitmaps and decoded with zxing core.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    protected CameraManager cameraManager;

    private ViewfinderView viewfinderView;
    private SurfaceView preview;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike zxing's, no layout is set and no camera is opened; this CameraManager also takes
        // no Context.
        cameraManager = new CameraManager();
    }

    public void setViewfinderView(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    public void setPreview(SurfaceView preview) {
        this.preview = preview;
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    // Entry point for a run: hands in one camera frame; call on the main thread.
    public boolean decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap);
        } catch (NotFoundException e) {
            return false;
        }
        if (viewfinderView != null) {
            viewfinderView.resultBitmap = frame;
            viewfinderView.invalidate();
        }
        handleDecodeInternally(result, new ResultHandler(result), frame);
        return true;
    }

    /**
     * Empty here, while zxing's own shows the result in its views; a subclass override receives
     * each frame that decodeFrame decoded.
     */
    public void handleDecodeInternally(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {
    }
}
