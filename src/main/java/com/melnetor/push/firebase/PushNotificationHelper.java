/*
 * Turns a push message's data map into a tap target and a system notification. actiontype picks
 * where a tap leads: 2 opens weburl in a browser, 3 uses the in-app route, and any other value
 * opens the home screen. viewtype picks a text layout for 1 and an image layout for every other
 * value. The in-app route resolves appactivity through ActivityRouter and falls back to the camera
 * screen; some branches also start an activity right away. Every notification shown is counted as
 * a push_display event.
 */
package com.melnetor.push.firebase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.common.R;
import com.melnetor.helper.ActivityRouter;
import com.melnetor.stat.StatApi;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.utils.notification.NotificationUtil;

public class PushNotificationHelper {

    public static void showNotification(Context context, RemoteMessage remoteMessage) {
        String actiontype = remoteMessage.getData().get("actiontype");
        String viewtype = remoteMessage.getData().get("viewtype");
        // Both fields are required, and a missing one drops the push silently. A non-numeric value
        // makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(actiontype) || TextUtils.isEmpty(viewtype)) {
            return;
        }
        int actiontypeint = Integer.parseInt(actiontype);
        int viewtypeint = Integer.parseInt(viewtype);
        String weburl = remoteMessage.getData().get("weburl");
        String iconuri = remoteMessage.getData().get("iconuri");
        String imageuri = remoteMessage.getData().get("imageuri");
        String appactivity = remoteMessage.getData().get("appactivity");
        String title = remoteMessage.getData().get("title");
        String description = remoteMessage.getData().get("description");
        Intent intent = null;
        // web pushes without a url fall back to the in-app route
        boolean routeToApp = false;
        // For example, actiontype 2 with an empty weburl is handled the same way as 3.
        switch (actiontypeint) {
            case 2: { // WEB
                if (TextUtils.isEmpty(weburl)) {
                    routeToApp = true;
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                }
                break;
            }
            case 3: {
                routeToApp = true;
                break;
            }
            default: {
                intent = new Intent();
                intent.setClassName(context, "com.melnetor.main.MainActivity");
                break;
            }
        }
        // The fallback branches start the camera screen immediately, and the same intent is also
        // used behind the notification.
        if (routeToApp) {
            if (TextUtils.isEmpty(appactivity)) {
                intent = new Intent();
                intent.setClassName(context, "com.melnetor.selfie.camera.CameraActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // ActivityRouter.tag resolves appactivity into an intent; a null result falls back
                // to the camera screen.
                intent = ActivityRouter.tag(appactivity);
                if (intent != null) {
                    intent.setPackage("sweet.selfie.lite");
                    boolean isActivity = context instanceof Activity;
                    // Shop routes are started at once for a result with request code 71, but only
                    // when the context is an Activity; otherwise the intent only backs the
                    // notification.
                    if(isActivity && (appactivity.contains("com.melnetor.shop.ShopActivity;")
                            || appactivity.contains("com.melnetor.shop.ShopHomeActivity")
                            || appactivity.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;"))){ // RequestCode = 71
                        intent.putExtra("extra_key_shop_from_push", true);
                        if(appactivity.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;")){ // 直接到metail的push给一个来源
                            intent.putExtra("frompage", "push");
                        }
                        ((Activity)context).startActivityForResult(intent, 71);
                    }
                } else {
                    intent = new Intent();
                    intent.setClassName(context, "com.melnetor.selfie.camera.CameraActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }

        // setFlags replaces any flags set earlier. NEW_TASK lets the intent be launched from a
        // notification outside an activity. Because the request code is fixed, FLAG_UPDATE_CURRENT
        // makes each new push update the extras of the previous pending intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 构建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 22136, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create notification with style
        NotificationUtil.setSmallIcon(R.drawable.ic_sweetselfie_notify);
        // viewtype 2 and unrecognised values both build the image layout; only 1 builds the text
        // layout.
        switch (viewtypeint){
            case 1: // 文字类型
                NotificationUtil.showTextNotification(context, pendingIntent, iconuri, title, description, null, 22168);
                break;
            case 2: // 图片类型
                NotificationUtil.showImageNotification(context, pendingIntent, iconuri, imageuri, title, description,null, 22168);
                break;
            default:
                NotificationUtil.showImageNotification(context, pendingIntent, iconuri, imageuri, title, description, null, 22168);
                break;
        }
        // Recorded once the notification call returns, whatever the viewtype.
        StatApi.onEvent(context, "push_display");
    }
}
