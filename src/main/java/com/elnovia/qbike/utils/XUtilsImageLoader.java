/*
 * Adapts GalleryFinal's ImageLoader to xUtils: each displayImage call hands the view and path to
 * the xUtils image binder.
 */
package com.elnovia.qbike.utils;

import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import org.xutils.x;

/**
 * GalleryFinal image loader backed by xUtils.
 */
public class XUtilsImageLoader implements ImageLoader {

    @Override
    public void displayImage(ImageView imageView, String path) {
        x.image().bind(imageView, path);
    }
}
