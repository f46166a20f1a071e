/*
 * Wraps WebView so a GestureDetector sees every touch first: vertical drag direction goes to an
 * optional ScrollChangedCallback, and the event on which a double tap is detected is kept from the
 * WebView. The listener and onTouchEvent share suppressTouch, which the listener sets and
 * onTouchEvent clears on that same event.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	private ScrollChangedCallback scrollCallback;
	final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
	boolean suppressTouch = false;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ScrollChangedCallback getOnScrollChangedCallback() {
		return scrollCallback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Set only by onDoubleTap during the detector call just above, so just that one event
		// returns false and the next goes to the WebView as usual.
		if (suppressTouch) {
			suppressTouch = false;
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
		scrollCallback = callback;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			suppressTouch = true;
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous Y minus the current Y, so positive means the finger moved
			// up; zero calls neither method.
			if (distanceY > 0) {
				if (scrollCallback != null) {
					scrollCallback.onScrollUp();
				}
			} else if (distanceY < 0) {
				if (scrollCallback != null) {
					scrollCallback.onScrollDown();
				}
			}
			super.onScroll(e1, e2, distanceX, distanceY);
			return true;
		}
	}

	public interface ScrollChangedCallback {

		public void onScrollUp();

		public void onScrollDown();
	}
}
