/*
 * Plays a looping unlock animation of two rotating wheel sprites, a bike sprite and a row of
 * dashes sliding left, rendered into an offscreen frame bitmap in sprite pixels and copied to the
 * view scaled by scale. onMeasure builds the scene once per set of sprites, onDraw shows the
 * frame, renders the next one and calls invalidate to keep looping, and the attach and detach
 * callbacks free and remake the bitmaps. Sprites must be decoded before onMeasure, which reads
 * their sizes.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.ScreenUtils;

import java.util.LinkedList;

/**
 * 解锁
 */
public class OpenLockView extends View {

    Bitmap bikeBitmap;
    Bitmap dashBitmap;
    Bitmap wheel1Bitmap;
    Bitmap wheel2Bitmap;
    Bitmap frameBitmap;
    int sceneWidth;
    int sceneHeight;
    int centerX;
    int centerY;
    int dashCount;
    /**
     * Grows by 10 degrees per rendered frame and drives both wheels, so they turn in step.
     */
    int rotation;
    Canvas frameCanvas;
    Paint paint;
    LinkedList<Offset> dashes;
    Matrix wheel1Matrix;
    Matrix wheel2Matrix;
    /**
     * Cleared on reattach so onMeasure rebuilds the dashes and frame from the new sprites.
     */
    boolean initialized;
    float scale;
    int measuredWidth;
    int measuredHeight;

    public OpenLockView(Context context) {
        super(context);
        init();
    }

    public OpenLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Decodes all sprites at full size. Drawing happens in a 750-unit design space scaled to
     * the screen width.
     */
    private void init() {
        bikeBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.open_bike));
        dashBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.open_dashed));
        wheel1Bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.open_wheel_1));
        wheel2Bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.open_wheel_2));

        paint = new Paint();
        paint.setAntiAlias(true);
        wheel1Matrix = new Matrix();
        wheel2Matrix = new Matrix();
        scale = ScreenUtils.getScreenWidth() / 750f;
    }

    private void drawScene(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.color_202020));

        canvas.save();
        canvas.drawBitmap(wheel1Bitmap, wheel1Matrix, paint);
        canvas.drawBitmap(wheel2Bitmap, wheel2Matrix, paint);
        canvas.drawBitmap(bikeBitmap, (sceneWidth - bikeBitmap.getWidth()) / 2, (sceneHeight - bikeBitmap.getHeight()) / 2, paint);

        // A dash moves once it is wholly past the left edge: with dashes 60 wide the spacing is
        // 80, so at offsetX -61 it is removed and placed 80 right of the last dash.
        Offset offset = dashes.getFirst();
        if (offset.offsetX < -dashBitmap.getWidth()) {
            dashes.remove(offset);
            Offset last = dashes.getLast();
            offset = new Offset();
            offset.offsetX = last.offsetX + dashBitmap.getWidth() + 20;
            offset.offsetY = last.offsetY;
            dashes.addLast(offset);
        }
        for (Offset off : dashes) {
            canvas.drawBitmap(dashBitmap, off.offsetX, off.offsetY, paint);
            // Each dash is drawn at its old position, then moved 5 pixels left for the next frame.
            off.offsetX -= 5;
        }
        // The matrices are set after the wheels are drawn, so they apply on the next call; the
        // first call draws both wheels with an identity matrix at the origin. Each wheel rotates
        // about its own bitmap centre, then moves to a fixed offset from the scene centre.
        rotation += 10;
        wheel1Matrix.setRotate(rotation, wheel1Bitmap.getWidth() / 2, wheel1Bitmap.getHeight() / 2);
        wheel1Matrix.postTranslate(centerX - 109, centerY);

        wheel2Matrix.setRotate(rotation, wheel2Bitmap.getWidth() / 2, wheel2Bitmap.getHeight() / 2);
        wheel2Matrix.postTranslate(centerX + 45, centerY);

        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after detaching decodes its sprites anew and rebuilds its frame.
        if (bikeBitmap == null) {
            init();
            initialized = false;
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled here; onAttachedToWindow makes them again. frameBitmap exists only
        // if onMeasure has run.
        super.onDetachedFromWindow();

        bikeBitmap.recycle();
        bikeBitmap = null;
        dashBitmap.recycle();
        dashBitmap = null;
        wheel1Bitmap.recycle();
        wheel1Bitmap = null;
        wheel2Bitmap.recycle();
        wheel2Bitmap = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Scaling about the view centre and then centring the unscaled frame makes the frame fill
        // a view measured as frame size times scale.
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(frameBitmap, (getWidth() - frameBitmap.getWidth()) / 2, (getHeight() - frameBitmap.getHeight()) / 2, paint);
        // The frame just shown came from the previous pass; this call renders the next one into
        // frameBitmap through frameCanvas.
        drawScene(frameCanvas);

        canvas.restore();
        // Requesting a redraw from inside onDraw advances the animation on every draw pass.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; a 600-pixel bike sprite on a 1080-pixel screen gives
        // scale 1.44 and width (40 + 600) * 1.44, truncated to 921.
        if (measuredWidth == 0) {
            measuredWidth = (int) ((40 + bikeBitmap.getWidth()) * scale);
        }

        if (measuredHeight == 0) {
            measuredHeight = (int) ((bikeBitmap.getHeight() + dashBitmap.getHeight()) * scale);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
        // The scene is built once per set of sprites. Later measures reuse the dash list and the
        // frame bitmap.
        if (!initialized) {
            sceneWidth = 40 + bikeBitmap.getWidth();
            sceneHeight = bikeBitmap.getHeight() + dashBitmap.getHeight();
            centerX = sceneWidth / 2;
            centerY = sceneHeight / 2;

            // One more dash than fit whole, so the row still spans the width as the first slides
            // off; scene width 640 with dashes 60 wide gives 640 / 80 + 1 = 9, all at y equal to
            // the bike height.
            dashCount = sceneWidth / (20 + dashBitmap.getWidth()) + 1;
            dashes = new LinkedList<>();
            for (int i = 0; i < dashCount; i++) {
                Offset offset = new Offset();
                offset.offsetX = (20 + dashBitmap.getWidth()) * i;
                offset.offsetY = bikeBitmap.getHeight();
                dashes.add(offset);
            }

            frameBitmap = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
            initialized = true;
            Logger.getInstance().debug("onMeasure", "width=" + sceneWidth + ",height=" + sceneHeight);
        }
    }

    private class Offset {
        int offsetX;
        int offsetY;
    }
}
