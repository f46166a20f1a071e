/*
 * Exposes screen size and density from the application's display metrics, captured once when the
 * class loads. It also offers dp/px conversions and a cached "width*height" string.
 */
package com.elnovia.qbike.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elnovia.qbike.QBikeApplication;

/**
 * 屏幕尺寸数据存储和提供方法。
 */
public class ScreenUtils {

	private static final Context appContext = QBikeApplication.getInstance();
	private static DisplayMetrics displayMetrics = appContext.getResources()
			.getDisplayMetrics();
	private static String screenSize;

	/**
	 * 屏幕高度 单位：像素
	 */
	public static float getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	/**
	 * 屏幕宽度 单位：像素
	 */
	public static float getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	/**
	 * 密度
	 */
	public static float getDensity() {
		return displayMetrics.density;
	}

	/**
	 * dp转px函数
	 */
	public static float dpToPx(float dpValue) {
		// The added 0.5 rounds to nearest once the caller casts to int. For example, 10.4 dp at
		// density 1.5 is 15.6 px, returned as 16.1, which becomes 16.
		return dpValue * getDensity() + 0.5f;
	}

	/**
	 * px转dp函数
	 */
	public static float pxToDp(float pxValue) {
		return pxValue / getDensity() + 0.5f;
	}

	/**
	 * 获取屏幕尺寸: 480*800
	 */
	public static String getScreenSizeString() {
		// Built on the first call, for example "480*800", and reused afterwards.
		if (TextUtils.isEmpty(screenSize)) {
			screenSize = (int) getScreenWidth() + "*"
					+ (int) getScreenHeight();
		}
		return screenSize;
	}
}
