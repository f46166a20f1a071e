// Stand-in for zxing's Android ViewfinderView: computes a centred framing rect and hands it to draw().
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    protected Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // zxing's paints a mask and laser; this only hands a centred 5/8 square to draw().
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Rect frame = new Rect(left, top, left + side, top + side);
        draw(canvas, frame, new Rect(frame));
    }

    protected void draw(Canvas canvas, Rect frame, Rect previewFrame) {
    }
}
