/*
 * Wraps Glide loads of URL and resource images into ImageViews. URL loads use one built-in gallery
 * icon as both the loading placeholder and the error image. The Context overloads tie each request
 * to that context, while the Fragment overload ties it to the fragment's lifecycle.
 */
package com.evralio.core.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用 Glide 加载图片，统一占位图与错误图。
 */
public class GlideImageLoaderUtils {

    private static GlideImageLoaderUtils instance = null;

    private GlideImageLoaderUtils() {
    }

    public static synchronized GlideImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new GlideImageLoaderUtils();
        }
        return instance;
    }

    /** 占位图（加载中与加载失败时显示） */
    public int getPlaceholderResId() {
        // A platform drawable, so it needs no app resource to exist.
        return android.R.drawable.ic_menu_gallery;
    }

    /** 加载网络图片 */
    public void loadUrlImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url)
                .placeholder(getPlaceholderResId())
                .error(getPlaceholderResId())
                .into(imageView);
    }

    /** 加载网络图片，按 width x height 像素解码 */
    public void loadUrlImage(Context context, ImageView imageView, String url, int width, int height) {
        // override sets the decoded size explicitly instead of waiting for the ImageView's
        // measured size.
        Glide.with(context).load(url)
                .placeholder(getPlaceholderResId())
                .error(getPlaceholderResId())
                .override(width, height)
                .into(imageView);
    }

    /** 在 Fragment 中加载网络图片（随 Fragment 生命周期暂停与取消），按 width x height 像素解码 */
    public void loadUrlImage(Fragment fragment, ImageView imageView, String url, int width, int height) {
        Glide.with(fragment).load(url)
                .placeholder(getPlaceholderResId())
                .error(getPlaceholderResId())
                .override(width, height)
                .into(imageView);
    }

    /** 加载资源图片 */
    public void loadResIdImage(Context context, ImageView imageView, int resId) {
        // Resource loads get no placeholder or error drawable, unlike the URL overloads.
        Glide.with(context).load(resId).into(imageView);
    }
}
