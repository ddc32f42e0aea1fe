/*
 * Builds and posts a push notification from a JSON payload. doNotify parses the "action",
 * "display" and "notify" objects, wraps the click Intent in a broadcast, configures a
 * NotificationCompat builder, then picks a custom RemoteViews layout from the display model and
 * hands the built notification to NotifyHelper. The layout helpers fill text views and start Glide
 * bitmap loads. Those loads update the RemoteViews and post the notification again once an image
 * arrives, so a notification can first appear without its picture. The fields hold the payload,
 * the message id and the notify id chosen in doNotify, and the Glide targets in the normal and big
 * layouts reuse that id.
 */
package com.cydelor.common.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.push.pushCore.NotifyHelper;
import com.cydelor.common.push.pushCore.PushManager;
import com.cydelor.common.push.util.SystemUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManager {
    protected static final int REQUEST_CANCEL_CODE = 22137;
    protected static final int REQUEST_CODE = 22136;
    /**
     * Starting value of mNotifyId until doNotify assigns one. The banner and icon-with-text
     * targets also receive it, but their success handlers post with the caller's notifyId through
     * NotifyHelper rather than through the superclass.
     */
    protected static final int TEMP_NOTIFY_ID = 4096;
    /**
     * Values of the "display.model" key. doNotify's switch branches only on the first three; every
     * other value, including a missing key (0), gets the normal layout.
     */
    protected static final int MODE_NORMAL = 1;
    protected static final int MODE_ALL = 2;
    protected static final int MODE_ONLY_IMG = 3;
    protected static final int MODE_ICON_WITH_TEXT = 4;
    protected static final int MODE_SMALL_BANNER = 5;
    protected static final int MODE_BIG_BANNER = 6;

    /**
     * Raw JSON payload, parsed again on each doNotify call.
     */
    private String mContent;
    private String mMessageId;
    protected Context mContext;
    /**
     * Shared with the Glide targets created in createNormalNotify and createBigViewNotify, so it
     * must hold the final id before those methods run.
     */
    private int mNotifyId = TEMP_NOTIFY_ID;

    public NotifyManager(Context context, String content, String messageId) {
        mContext = context;
        mContent = content;
        mMessageId = messageId;
    }

    /**
     * Parse failures of the root JSON are caught below and only logged, so no notification is
     * shown for malformed content.
     */
    public void doNotify() {
        try {
            JSONObject root = new JSONObject(mContent);
            JSONObject actionObj = root.optJSONObject("action");
            int type = actionObj.optInt("type");
            String uri = actionObj.optString("uri");
            JSONObject displayObj = root.optJSONObject("display");
            String cover = displayObj.optString("icon");
            String title = displayObj.optString("title");
            String desc = displayObj.optString("description");
            String image = displayObj.optString("image");
            int displayModel = displayObj.optInt("model");
            String processor = displayObj.optString("processor");
            Intent intent = null;
            // Type 1 always opens the main activity. Types 2 and 3 need a non-empty uri: 2 views
            // the uri, 3 treats it as an activity class name. Any other type with a uri leaves
            // intent null. An empty uri falls back to the main activity.
            if (1 == type) {
                intent = new Intent();
                intent.setClassName(mContext, PushManager.mMainActivityFullName);
            } else if (!TextUtils.isEmpty(uri)) {
                if (2 == type) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                } else if (3 == type) {
                    intent = new Intent();
                    intent.setClassName(mContext, uri);
                }
            } else {
                intent = new Intent();
                intent.setClassName(mContext, PushManager.mMainActivityFullName);
            }

            // Only a non-null intent gets the processor extra; a null intent is still passed on
            // below as the "realIntent" extra.
            if (null != intent) {
                intent.putExtra("processor", processor);
            }
            // 将原始的intent包装成广播
            Intent realIntent = new Intent();
            // The tap goes to a broadcast built from the package name, which carries the real
            // intent and the message id so the receiver can act on both.
            realIntent.setAction(PushManager.getmPackageName() + ".push.click.action");
            realIntent.putExtra("realIntent", intent);
            realIntent.putExtra("messageId", mMessageId);

            // The id is taken before any layout helper runs, because their Glide targets capture
            // mNotifyId when they are built.
            mNotifyId = NotifyHelper.getInstance().getNextNotifyId();
            // Using the notify id as the request code gives each notification its own
            // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier,
            // still-visible one.
            PendingIntent cnfIntent = PendingIntent.getBroadcast(mContext, mNotifyId, realIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //通知消息Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(PushManager.mIconID);
            builder.setTicker(title);
            JSONObject notifyObj = root.optJSONObject("notify");
            int defaultType = notifyObj.optInt("type");
            builder.setAutoCancel(true);
            builder.setLights(Color.parseColor("#ff00ff00"), 300, 300);
            // The "notify.type" value is passed straight through as the Notification.DEFAULT_* bit
            // mask for sound, vibration and lights.
            builder.setDefaults(defaultType);
            String sound = notifyObj.optString("music");
            // A custom sound is set only when "music" is non-empty; otherwise whatever setDefaults
            // chose stays in place.
            if (!TextUtils.isEmpty(sound)) {
                builder.setSound(Uri.parse(sound));
            }

            builder.setWhen(System.currentTimeMillis());
            if (null != cnfIntent) {
                builder.setContentIntent(cnfIntent);
            }

            switch (displayModel) {
                case MODE_NORMAL://只显示文本消息
                    createNormalNotify(builder, cover, title, desc);
                    break;
                case MODE_ALL://文本消息和图片都显示
                    createBigViewNotify(builder, cover, title, desc, image);
                    break;
                case MODE_ONLY_IMG://只显示图片
                    // Image-only mode reuses the big layout with empty title and description,
                    // which makes createBigViewNotify hide the top text area.
                    createBigViewNotify(builder, cover, "", "", image);
                    break;

                default:
                    createNormalNotify(builder, cover, title, desc);
                    break;
            }
            // This first post may carry no cover or image yet; the Glide targets post again under
            // the same mNotifyId once their bitmaps load.
            NotifyHelper.getInstance().notify(mNotifyId, builder.build(), processor);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("tp", "the push content parse fail!");
        }
    }


    /**
     * Fills the notify_normal layout and returns the same builder. The title is colored only when
     * present. An empty description hides its view, so the layout collapses to a single line.
     */
    protected NotificationCompat.Builder createNormalNotify(NotificationCompat.Builder builder, String cover, String title, String desc) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notify_normal);
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.tv_title, title);
            // apply the builder's primary text color via reflection
            setTextViewColorPrimary(builder, remoteViews, R.id.tv_title);
        }
        if (!TextUtils.isEmpty(desc)) {
            remoteViews.setTextViewText(R.id.tv_desc, desc);
        } else {
            remoteViews.setInt(R.id.tv_desc, "setVisibility", View.GONE);
        }
        builder.setContent(remoteViews);
        builder.setCustomContentView(remoteViews);

        // Built from a notification snapshot taken now. When the cover loads, the superclass sets
        // the bitmap on iv_icon and posts that snapshot under mNotifyId; the overrides only add
        // logging.
        NotificationTarget target = new NotificationTarget(mContext, R.id.iv_icon, remoteViews, builder.build(), mNotifyId) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtil.logFormat("MyFireBaseMessagingService", "onLoadFailed");
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                LogUtil.logFormat("MyFireBaseMessagingService", "onResourceReady");
            }
        };
        // Without a cover URL no load starts, and the app's small icon is shown in iv_icon
        // directly.
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(mContext).asBitmap().load(cover).into(target);
        } else {
            remoteViews.setImageViewResource(R.id.iv_icon, PushManager.mIconID);
        }

        return builder;
    }

    /**
     * Looks up a method by name on the builder's runtime class with parameters (RemoteViews,
     * Integer) and invokes it with the view id boxed. If lookup or invocation throws, the stack
     * trace is printed and the text keeps the layout's default color.
     */
    private void setTextViewColorPrimary(NotificationCompat.Builder builder, RemoteViews contentView, int id) {
        if (null != builder) {
            Method method = null;
            try {
                method = builder.getClass().getDeclaredMethod("setTextViewColorPrimary", RemoteViews.class, Integer.class);
                if (null != method) {
                    method.invoke(builder, contentView, id);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the notify_big layout and uses it as both the collapsed and the expanded view. With
     * any text on JELLY_BEAN or later, it starts a cover load and sets the texts; with no text it
     * hides rl_top. It then shows and loads the image or hides it. Below JELLY_BEAN, a message
     * with text is delegated to createNormalNotify and one without text returns at once, so
     * neither gets an image load.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected NotificationCompat.Builder createBigViewNotify(NotificationCompat.Builder builder, String cover, String title, String desc, String image) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notify_big);
        builder.setContent(remoteViews);
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return createNormalNotify(builder, cover, title, desc);
            } else {
                NotificationTarget target = new NotificationTarget(mContext, R.id.iv_icon, remoteViews, builder.build(), mNotifyId) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        LogUtil.logFormat("MyFireBaseMessagingService", "onLoadFailed");
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        LogUtil.logFormat("MyFireBaseMessagingService", "onResourceReady");
                    }
                };
                if (!TextUtils.isEmpty(cover)) {
                    Glide.with(mContext).asBitmap().load(cover).into(target);
                } else {
                    // With no cover, the small icon resource is still loaded through Glide, so the
                    // target's repost path runs in both cases.
                    Glide.with(mContext).asBitmap().load(PushManager.mIconID).into(target);
                }
                if (!TextUtils.isEmpty(title)) {
                    remoteViews.setTextViewText(R.id.tv_title, title);
                }
                if (!TextUtils.isEmpty(desc)) {
                    remoteViews.setTextViewText(R.id.tv_desc, desc);
                } else {
                    remoteViews.setInt(R.id.tv_desc, "setVisibility", View.GONE);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return builder;
            } else {
                // With both title and description empty, the whole top area is hidden and only the
                // image is shown.
                remoteViews.setInt(R.id.rl_top, "setVisibility", View.GONE);
            }
        }
        // Checked whether or not text exists, so text-plus-image and image-only messages both
        // reach this branch.
        if (!TextUtils.isEmpty(image)) {
            remoteViews.setInt(R.id.iv_img, "setVisibility", View.VISIBLE);
            NotificationTarget target = new NotificationTarget(mContext, R.id.iv_img, remoteViews, builder.build(), mNotifyId) {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    LogUtil.logFormat("MyFireBaseMessagingService", "onLoadFailed");
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    LogUtil.logFormat("MyFireBaseMessagingService", "onResourceReady");
                    // Visibility is set again after loading so that the RemoteViews sent by the
                    // superclass's repost keeps the image view shown.
                    remoteViews.setInt(R.id.iv_img, "setVisibility", View.VISIBLE);
                }
            };
            Glide.with(mContext).asBitmap().load(image).into(target);
        } else {
            remoteViews.setInt(R.id.iv_img, "setVisibility", View.GONE);
        }
        return builder;
    }

    /**
     * Convenience overload that passes an empty description, so the description views get hidden.
     */
    protected Notification createBannerNotify(final int notifyId, NotificationCompat.Builder builder, String image, int partition, final String processFlag) {
        return createBannerNotify(notifyId, builder, image, "", partition, processFlag);
    }

    /**
     * Returns null below JELLY_BEAN or when image is empty, and the caller must handle that.
     * Otherwise it returns a notification built before the image arrives. The banner target then
     * scales the bitmap and posts that same notification under notifyId with processFlag.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected Notification createBannerNotify(final int notifyId, NotificationCompat.Builder builder, String image, String desc, final int partition, final String processFlag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        if (!TextUtils.isEmpty(image)) {
            final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notify_banner_normal);
            final RemoteViews remoteViewsExt = new RemoteViews(mContext.getPackageName(), R.layout.notify_banner_big);
            builder.setContent(remoteViews);
            builder.setCustomContentView(remoteViews);
            builder.setCustomBigContentView(remoteViewsExt);
            // Maximum priority keeps the banner near the top, where the expanded view is more
            // likely to be shown.
            builder.setPriority(Notification.PRIORITY_MAX);
            remoteViewsExt.setInt(R.id.iv_notify_banner, "setVisibility", View.VISIBLE);
            if (!TextUtils.isEmpty(desc)) {
                remoteViewsExt.setTextViewText(R.id.tv_notify_desc, desc);
                remoteViews.setTextViewText(R.id.tv_notify_desc, desc);
            } else {
                remoteViewsExt.setInt(R.id.tv_notify_desc, "setVisibility", View.GONE);
                remoteViews.setInt(R.id.tv_notify_desc, "setVisibility", View.GONE);
            }
            // Both layouts show the app icon and name, so the collapsed view is not left blank
            // while the banner loads.
            remoteViewsExt.setImageViewResource(R.id.iv_app_icon, PushManager.mIconID);
            remoteViewsExt.setTextViewText(R.id.tv_app_name, PushManager.getAppName());

            remoteViews.setImageViewResource(R.id.iv_app_icon, PushManager.mIconID);
            remoteViews.setTextViewText(R.id.tv_app_name, PushManager.getAppName());
            // Built once and captured by the target, so the later repost sends this notification
            // object with the updated expanded views.
            final Notification notification = builder.build();
            NotificationTarget target = new NotificationTarget(mContext, R.id.iv_notify_banner, remoteViewsExt, notification, TEMP_NOTIFY_ID) {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    LogUtil.logFormat("MyFireBaseMessagingService", "onLoadFailed");
                    // After a failed load, the notification is posted without the banner only when
                    // the network is available; offline failures post nothing from this path.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        return;
                    }
                    NotifyHelper.getInstance().notify(notifyId, notification, processFlag);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The banner fills the screen width, and its height is width / ratio, with
                    // ratio being partition clamped to 2..8. For example, at a width of 1080,
                    // partition 4 gives 270 px, partition 10 is clamped to 8 and gives 135 px, and
                    // partition 1 is clamped to 2 and gives 540 px.
                    int maxPicPxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    //最大适配是8,最小适配是2的
                    int ratio = partition >= 8 ? 8 : partition;
                    ratio = ratio <= 2 ? 2 : ratio;
                    int bitmapHeight = maxPicPxWidth / ratio;
                    // The superclass handler is not called, so the bitmap goes only into the
                    // expanded view and the post happens through NotifyHelper with the real
                    // notifyId, not TEMP_NOTIFY_ID.
                    resource = Bitmap.createScaledBitmap(resource, maxPicPxWidth, bitmapHeight, false);
                    remoteViewsExt.setImageViewBitmap(R.id.iv_notify_banner, resource);
                    NotifyHelper.getInstance().notify(notifyId, notification, processFlag);
                    LogUtil.logFormat("MyFireBaseMessagingService", "onResourceReady");
                }
            };
            Glide.with(mContext).asBitmap().load(image)
                    .into(target);
            // The caller gets the notification before the image loads and may post it right away;
            // the target posts it again when the load finishes.
            return notification;
        } else {
            return null;
        }
    }


    /**
     * Builds a notification with an icon beside the text in both collapsed and expanded layouts
     * and returns it before the icon loads. The target then puts the bitmap into both views and
     * posts the notification under notifyId. Unlike the banner, it loads the app's small icon when
     * image is empty, so it never returns null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected Notification createIconWithTextNotify(final int notifyId, NotificationCompat.Builder builder, String image, String desc, final String processFlag) {
        RemoteViews remoteViewsExt = new RemoteViews(mContext.getPackageName(), R.layout.notify_icon_with_text_big);
        // Xiaomi devices get a separate collapsed layout; the view ids used below must exist in
        // both variants.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), SystemUtils.isXiaomi() ? R.layout.notify_icon_with_text_normal_xiaomi : R.layout.notify_icon_with_text_normal);
        builder.setContent(remoteViews);
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViewsExt);
        if (!TextUtils.isEmpty(desc)) {
            remoteViewsExt.setTextViewText(R.id.tv_notify_desc, desc);
            remoteViews.setTextViewText(R.id.tv_notify_desc, desc);
        } else {
            // INVISIBLE rather than GONE keeps the description's space, so the icon and app name
            // stay in place when there is no text.
            remoteViewsExt.setInt(R.id.tv_notify_desc, "setVisibility", View.INVISIBLE);
            remoteViews.setInt(R.id.tv_notify_desc, "setVisibility", View.INVISIBLE);
        }
        remoteViewsExt.setImageViewResource(R.id.iv_app_icon, PushManager.mIconID);
        remoteViewsExt.setTextViewText(R.id.tv_app_name, PushManager.getAppName());

        remoteViews.setImageViewResource(R.id.iv_app_icon, PushManager.mIconID);
        remoteViews.setTextViewText(R.id.tv_app_name, PushManager.getAppName());
        final Notification notification = builder.build();
        NotificationTarget target = new NotificationTarget(mContext, R.id.iv_notify_icon, remoteViewsExt, notification, TEMP_NOTIFY_ID) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                LogUtil.logFormat("MyFireBaseMessagingService", "onLoadFailed");
                if (!NetworkUtils.isNetworkAvailable()) {
                    return;
                }
                NotifyHelper.getInstance().notify(notifyId, notification, processFlag);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Both views get the bitmap, unlike the banner, which only updates the expanded
                // view.
                remoteViews.setImageViewBitmap(R.id.iv_notify_icon, resource);
                remoteViewsExt.setImageViewBitmap(R.id.iv_notify_icon, resource);

                NotifyHelper.getInstance().notify(notifyId, notification, processFlag);
                LogUtil.logFormat("MyFireBaseMessagingService", "onResourceReady");
            }
        };

        if (!TextUtils.isEmpty(image)) {
            Glide.with(mContext).asBitmap().load(image)
                    .into(target);
        }else {
            Glide.with(mContext).asBitmap().load(PushManager.mIconID)
                    .into(target);
        }
        // Like the banner variant, this notification is posted again by the target once the icon
        // load succeeds, or after a failure when the network is available.
        return notification;


    }
}
