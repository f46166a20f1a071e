/*
 * Draws a scanner viewfinder: a mask around the framing rectangle, and inside it either the
 * captured result bitmap or four corner images and a scan line sweeping down. Colours and images
 * are loaded once at construction, and scanLineOffset carries the line's position from one draw
 * call to the next.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.google.zxing.client.android.ViewfinderView;
import com.elnovia.qbike.R;

public class ScanCodeView extends ViewfinderView {
	private Paint paint;
	private BitmapDrawable scanLineDrawable;

	private Bitmap cornerTopLeft;
	private Bitmap cornerTopRight;
	private Bitmap cornerBottomLeft;
	private Bitmap cornerBottomRight;
	private Bitmap scanLine;

	private int maskColor;
	private int resultColor;
	private int scanLineOffset;

	public ScanCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	private void initResources() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources res = getResources();
		maskColor = res.getColor(R.color.viewfinder_mask);
		resultColor = res.getColor(R.color.result_view);
		scanLineOffset = 0;
		cornerTopLeft = BitmapFactory.decodeResource(getResources(), R.drawable.scan_frame1);
		cornerTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.scan_frame2);
		cornerBottomLeft = BitmapFactory.decodeResource(getResources(), R.drawable.scan_frame3);
		cornerBottomRight = BitmapFactory.decodeResource(getResources(), R.drawable.scan_frame4);
		scanLine = BitmapFactory.decodeResource(getResources(), R.drawable.scan_line);
		scanLineDrawable = new BitmapDrawable(getResources(), scanLine);
	}

	@Override
	protected void draw(Canvas canvas, Rect frame, Rect previewFrame) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// frame's right and bottom count as inclusive, hence the +1; the four rectangles are the
		// band above, the left and right strips, and the band below.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the result bitmap over the scanning rectangle
			paint.setAlpha(0xA0);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			// Each corner image sits 1 pixel outside the frame on its two outer sides.
			canvas.drawBitmap(cornerTopLeft, frame.left - 1, frame.top - 1, paint);
			canvas.drawBitmap(cornerTopRight, frame.right - cornerTopRight.getWidth() + 1, frame.top - 1, paint);
			canvas.drawBitmap(cornerBottomLeft, frame.left - 1, frame.bottom - cornerBottomLeft.getHeight() + 1, paint);
			canvas.drawBitmap(cornerBottomRight, frame.right - cornerBottomRight.getWidth() + 1, frame.bottom - cornerBottomRight.getHeight() + 1, paint);
			// Draw the moving scan line inside the frame
			if (scanLineOffset < frame.height() - scanLine.getHeight() / 2) {
				scanLineDrawable.setBounds(frame.left, frame.top + scanLineOffset, frame.right, frame.top + scanLineOffset + scanLine.getHeight());
				scanLineDrawable.draw(canvas);
			}
			scanLineOffset += 4;
			if (scanLineOffset >= frame.height() * 1.5) {
				scanLineOffset = 0;
			}

			//注意下面的参数。是我们framing中的扫描框，而没有包括整个屏幕哦！
			invalidate(frame);
		}
	}
}
