package com.cydelor.common.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Posts the app's push notifications: a title and a text with the icon at iconUri, or the same
 * with the picture at imageUri below them. Pictures are fetched first; one that can't be had is
 * left out. A tap opens the given intent. A null channel posts to the "push" channel.
 */
public class NotificationUtil {
    private static int smallIcon = android.R.drawable.stat_notify_chat;

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public static void setSmallIcon(int resId) {
        smallIcon = resId;
    }

    public static void showTextNotification(Context context, PendingIntent intent, String iconUri, String title,
                                            String description, String channelId, int notifyId) {
        showImageNotification(context, intent, iconUri, null, title, description, channelId, notifyId);
    }

    public static void showImageNotification(final Context context, final PendingIntent intent, String iconUri,
                                             final String imageUri, final String title, final String description,
                                             final String channelId, final int notifyId) {
        load(context, iconUri, icon -> load(context, imageUri, picture -> {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel(context, channelId))
                    .setSmallIcon(smallIcon).setContentTitle(title).setContentText(description)
                    .setContentIntent(intent).setAutoCancel(true).setLargeIcon(icon);
            if (picture != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, builder.build());
        }));
    }

    private static String channel(Context context, String channelId) {
        String id = TextUtils.isEmpty(channelId) ? "push" : channelId;
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }

    /** Hands on the picture at uri, or null when there is none or it can't be had. */
    public static void load(Context context, String uri, final BitmapCallback callback) {
        if (TextUtils.isEmpty(uri)) {
            callback.onBitmap(null);
            return;
        }
        Glide.with(context.getApplicationContext()).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onBitmap(null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
