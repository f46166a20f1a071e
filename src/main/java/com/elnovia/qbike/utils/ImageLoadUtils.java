/*
 * Builds image-loading option presets for the xUtils loader and binds URLs into ImageViews with
 * them. All three presets fade the image in, decode to RGB_565 and skip cropping. They differ in
 * scale type, memory caching and, for avatars, a circular shape with placeholder images. loadImage
 * always uses the default preset, while loadImageWithOptions takes any preset.
 */
package com.elnovia.qbike.utils;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.elnovia.qbike.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片加载工具类
 *
 */
public class ImageLoadUtils {

    /**
     * 获取默认的图片加载配置
     */
    public static ImageOptions buildDefaultOptions() {

        // Fades each image from alpha 0.1 to 1.0 over 500 ms as it appears.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(500);

        // The memory cache is on, and centre-crop scaling fills the view, trimming edges that
        // don't fit.
        return new ImageOptions.Builder()
                .setCrop(false)
                .setAnimation(animation)
                .setUseMemCache(true)
                .setConfig(Bitmap.Config.RGB_565)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     */
    public static void loadImage(ImageView imageView, String url) {

        ImageOptions options = buildDefaultOptions();

        loadImageWithOptions(imageView, url, options);
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     */
    public static void loadImageWithOptions(ImageView imageView, String url, ImageOptions options) {
        // xUtils loads asynchronously and sets the image on the view once loading finishes.
        x.image().bind(imageView, url, options);
    }

    public static ImageOptions buildInsideOptions() {

        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(500);

        // The memory cache is off, and centre-inside scaling fits the whole image within the view.
        // No loading placeholder is forced.
        return new ImageOptions.Builder()
                .setCrop(false)
                .setAnimation(animation)
                .setUseMemCache(false)
                .setConfig(Bitmap.Config.RGB_565)
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setForceLoadingDrawable(false)
                .build();
    }

    /**
     * 头像列表初始化
     */
    public static ImageOptions buildCircleOptions() {

        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(500);

        // Circular output with a radius of 100. The same default photo shows while loading and
        // after a failure.
        ImageOptions options = new ImageOptions.Builder()
                .setCrop(false)
                .setAnimation(animation)
                .setUseMemCache(false)
                .setRadius(100)
                .setCircular(true)
                .setConfig(Bitmap.Config.RGB_565)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.defult_photo)
                .setFailureDrawableId(R.drawable.defult_photo)
                .build();

        return options;
    }

}
