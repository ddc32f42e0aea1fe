/*
 * Static helpers around Glide. Each call builds a fresh RequestOptions, sets caching, placeholder,
 * error image, target size or a shape transformation, and then chains
 * Glide.with(context).load(source).apply(options).into(target). Sizes given in dp are converted
 * with DensityUtil.dip2px, because Glide's override and RoundedCorners take pixels. pauseRequests
 * and resumeRequests act on the request manager bound to the given context.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelnefen.game.base.view.glide.CircleBorderTransform;
import com.pelnefen.game.base.view.glide.CircleTransform;
import com.pelnefen.game.base.view.glide.RoundedCornersWithBorderTransform;

import java.io.File;

@Keep
public class GlideUtil {

    public static void load(Context context, String url) {
        Glide.with(context).load(url).preload();
    }

    public static void load(Context context, String url, ImageView iv) {
        RequestOptions options = new RequestOptions();
        // DiskCacheStrategy.ALL keeps both the source data and the decoded, transformed resource
        // on disk. The discarded return value works because Glide's RequestOptions changes itself
        // in place while it is unlocked.
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(url).apply(options).into(iv);
    }

    public static void load(Context context, int resourceId, ImageView iv) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(resourceId).apply(options).into(iv);
    }

    public static void load(Context context, String url, ImageView iv, int defaultId) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        // defaultId is a drawable or color resource id, shown while the url is still loading.
        options.placeholder(defaultId);
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * Decodes at a fixed pixel size that override gets from the dp arguments, and delivers the
     * result to the caller's SimpleTarget instead of a view.
     */
    public static void load(Context context, String url, int widthDip, int heightDip, int default_id, SimpleTarget target) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.placeholder(default_id);
        options.override(DensityUtil.dip2px(context, widthDip), DensityUtil.dip2px(context, heightDip));
        Glide.with(context).load(url).apply(options).into(target);
    }

    /**
     * Uses the caller's options as given, with nothing added.
     */
    public static void load(Context context, String url, RequestOptions options, ImageView iv) {
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * 加载圆角
     *
     * @param context 上下文
     * @param url     url
     * @param iv      imageView
     * @param radii   圆角弧度
     */
    public static void loadRoundedCorner(Context context, String url, ImageView iv, int radii) {
        // radii is in dp and goes through dip2px before RoundedCorners receives it.
        RequestOptions options = new RequestOptions()
                // 指定图片缩放类型为固定宽高（会进行裁剪）
                .centerCrop()
                // 指定圆角弧度
                .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dip2px(context, radii)));
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * No disk cache strategy is set here, so Glide's default caching applies.
     */
    public static void loadCircle(Context context, String url, ImageView iv) {
        RequestOptions options = new RequestOptions()
                .transform(new CircleTransform());
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * 加载圆形带边框
     *
     * @param context      上下文
     * @param url          url
     * @param iv           imageView
     * @param borderRadius 边框大小
     * @param borderColor  边框颜色
     */
    public static void loadCircleWithBorder(Context context, String url, ImageView iv, int borderRadius, int borderColor) {
        // borderRadius is passed unconverted, together with the context, to CircleBorderTransform.
        // The rounded-rectangle variant below converts its sizes itself.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleBorderTransform(context, borderRadius, borderColor));
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * 加载圆角矩形带边框
     *
     * @param context     上下文
     * @param url         url
     * @param iv          imageView
     * @param radio       圆角半径
     * @param borderWidth 边框大小(单位：dp)
     * @param borderColor 边框颜色
     */
    public static void loadRoundedCornerWithBorder(Context context, String url, ImageView iv, int radio, int borderWidth, int borderColor) {
        // Corner radius and border width are converted from dp first. The placeholder id is looked
        // up by MResource.getIdByName, which splits "R.color.mgc_sdk_bg_gray" into type "color"
        // and its resource name.
        RoundedCornersWithBorderTransform transformation = new RoundedCornersWithBorderTransform(context, DensityUtil.dip2px(context, radio), DensityUtil.dip2px(context, borderWidth), borderColor);
        RequestOptions options = new RequestOptions()
                // 图片未加载前显示占位图
                .placeholder(MResource.getIdByName(context, "R.color.mgc_sdk_bg_gray"))
                // 应用上transformation
                .transform(transformation);
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * thumbnail(sizeMultiplier) starts a second request at that fraction of the target size. With
     * 0.1, a thumbnail one tenth as wide and tall can show before the full image, both limited by
     * override.
     */
    public static void loadPhotoPicker(Context context, File file, ImageView iv, int widthDip, int heightDip, int placeholderId, int errorId, float sizeMultiplier) {
        RequestOptions options = new RequestOptions()
                // 不使用动画
                .dontAnimate()
                // 不使用任何图片转换
                .dontTransform();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.placeholder(placeholderId);
        options.error(errorId);
        options.override(DensityUtil.dip2px(context, widthDip), DensityUtil.dip2px(context, heightDip));
        /**
         * 先加载缩略图（sizeMultiplier为相对原始图片的比例），然后再加载原始图
         */
        Glide.with(context).load(file).apply(options).thumbnail(sizeMultiplier).into(iv);
    }

    /**
     * Same as the File variant, but the source is a url string.
     */
    public static void loadPhotoPicker(Context context, String url, ImageView iv, int widthDip, int heightDip, int placeholderId, int errorId, float sizeMultiplier) {
        RequestOptions options = new RequestOptions()
                // 不使用动画
                .dontAnimate()
                // 不使用任何图片转换
                .dontTransform();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.placeholder(placeholderId);
        options.error(errorId);
        options.override(DensityUtil.dip2px(context, widthDip), DensityUtil.dip2px(context, heightDip));
        /**
         * 先加载缩略图（sizeMultiplier为相对原始图片的比例），然后再加载原始图
         */
        Glide.with(context).load(url).apply(options).thumbnail(sizeMultiplier).into(iv);
    }

    /**
     * Same as the File variant, but the source is a content or file Uri.
     */
    public static void loadPhotoPicker(Context context, Uri uri, ImageView iv, int widthDip, int heightDip, int placeholderId, int errorId, float sizeMultiplier) {
        RequestOptions options = new RequestOptions()
                // 不使用动画
                .dontAnimate()
                // 不使用任何图片转换
                .dontTransform();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.placeholder(placeholderId);
        options.error(errorId);
        options.override(DensityUtil.dip2px(context, widthDip), DensityUtil.dip2px(context, heightDip));
        /**
         * 先加载缩略图（sizeMultiplier为相对原始图片的比例），然后再加载原始图
         */
        Glide.with(context).load(uri).apply(options).thumbnail(sizeMultiplier).into(iv);
    }

    /**
     * 暂停所有任务
     *
     * @param context 上下文
     */
    public static void pauseRequests(Context context) {
        // Paused requests stay pending until resumeRequests is called for the same context.
        Glide.with(context).pauseRequests();
    }

    /**
     * 恢复所有任务
     *
     * @param context 上下文
     */
    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * No options are applied, so there is no placeholder, no size override and default caching.
     */
    public static void loadIntoSimpleTarget(Context context, String url, SimpleTarget target) {
        Glide.with(context).load(url).into(target);
    }
}
