/*
 * Handles push messages in two stages. doNotify turns a message whose actiontype is 3 into an
 * activity intent, and intents parsed from appactivity carry actiontype and appactivity back as
 * string extras, which onIntercept checks. handle runs on a notification click: it reads
 * actiontype and either opens a web URL (2) or launches an in-app screen (3), falling back to the
 * camera screen, then records a click event. Parse failures are caught and printed, and handle
 * always returns false.
 */
package com.melnetor.selfie.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.util.IntentUtils;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.stat.StatApi;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.pushCore.IPushDataHandler;

public class SelfiePushHandler implements IPushDataHandler {

    /**
     * True only for explicit intents that name a component; handle uses it to decide whether a
     * parsed intent may be started from an Activity.
     */
    private static boolean hasComponent(Intent intent) {
        ComponentName comp = intent.getComponent();
        return comp != null;
    }

    @Override
    public boolean onInterceptNotifyManager(Context context, final RemoteMessage remoteMessage) {
        return false;
    }

    @Override
    public Intent doNotify(Context context, final RemoteMessage remoteMessage) {
        // Stays null for other action types, an empty appactivity, or a missing or non-numeric
        // actiontype, since parseInt then throws and the catch below absorbs it.
        Intent intent = null;
        try {
            String actionType = remoteMessage.getData().get("actiontype");
            String appactivity = remoteMessage.getData().get("appactivity");
            if (Integer.parseInt(actionType) == 3 && !TextUtils.isEmpty(appactivity)) {
                intent = IntentUtils.parseIntent(appactivity);
                if (intent != null) {
                    intent.setPackage("sweet.selfie.lite");
                    intent.putExtra("actiontype", actionType);
                    intent.putExtra("appactivity", appactivity);
                }
                // When appactivity is not a parseable intent URI it is used as a class name in
                // this app's package.
                if (intent == null) {
                    intent = new Intent();
                    intent.setClassName(context, appactivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Whether to intercept notification processing
     *
     * @param context
     * @param launcherIntent Notification of intent
     * @return true Is intercepted
     */
    @Override
    public boolean onIntercept(Context context, Intent launcherIntent) {
        // Compares with the string "3", the form doNotify stores, so an integer extra would not
        // match.
        String actionType = launcherIntent.getStringExtra("actiontype");
        if (String.valueOf(3).equals(actionType)) {
            return true;
        }
        return false;
    }

    /**
     * Processing notifications click Events
     *
     * @param context
     * @param intent
     * @return true Shows that this has been treated
     */
    @Override
    public boolean handle(Context context, Intent intent) {
        // Every extra is logged before dispatch.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Log.d("PushHandler", "Key: " + key + " Value: " + intent.getExtras().get(key));
            }
            if (intent.getExtras().keySet().contains("actiontype")) {
                try {
                    // A missing or empty actiontype makes parseInt throw; the catch then skips
                    // both the switch and the push_click event.
                    int iActionType = Integer.parseInt(intent.getExtras().getString("actiontype", ""));
                    switch (iActionType) {
                        case 2: {
                            // 打开网页
                            String weburl = intent.getExtras().getString("weburl", "");
                            // The application context is used, so FLAG_ACTIVITY_NEW_TASK is needed
                            // to start the viewer.
                            if (!TextUtils.isEmpty(weburl)) {
                                Intent launchIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(weburl));
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(launchIntent);
                                break;
                            }
                            // Failed to open the web page, continue to execute type 3 of the code
                        }
                        case 3: {
                            String appactivity = intent.getExtras().getString("appactivity", "");
                            if (!TextUtils.isEmpty(appactivity)) {
                                Intent launchIntent = null;
                                launchIntent = IntentUtils.parseIntent(appactivity);
                                if (launchIntent != null) {
                                    launchIntent.setPackage("sweet.selfie.lite");
                                    // Shop targets are started for result with request code 71
                                    // only from an Activity context; the extra marks the launch as
                                    // coming from a push, and the shop-detail preview also gets
                                    // frompage.
                                    if(context instanceof Activity && (appactivity.contains("com.melnetor.shop.ShopActivity;")
                                            || appactivity.contains("com.melnetor.shop.ShopHomeActivity")
                                            || appactivity.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;"))){
                                        launchIntent.putExtra("extra_key_shop_from_push", true);
                                        if(appactivity.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;")){
                                            launchIntent.putExtra("frompage","push");
                                        }
                                        ((Activity) context).startActivityForResult(launchIntent, 71);
                                        break;
                                    }

                                    // From an Activity, a parsed intent without an explicit
                                    // component is dropped for the camera fallback; from any other
                                    // context the parsed intent is started through the application
                                    // context.
                                    if (context instanceof Activity) {
                                        if (hasComponent(launchIntent)) {
                                            context.startActivity(launchIntent);
                                            break;
                                        } else {
                                            launchIntent = null;
                                        }
                                    }
                                }
                                // The fallback names the camera activity by string, the same way
                                // doNotify uses appactivity.
                                if (launchIntent == null) {
                                    launchIntent = new Intent();
                                    launchIntent.setClassName(context.getApplicationContext(),"com.melnetor.selfie.camera.CameraActivity");
                                }
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(launchIntent);
                            } else {
                                // This launch through the application context needs the NEW_TASK
                                // flag.
                                Intent startAppIntent = new Intent(context.getApplicationContext(), CameraActivity.class);
                                startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(startAppIntent);
                            }
                        }
                        // Ends case 3; the type 2 success path breaks earlier, so only its
                        // fall-through reaches here.
                        break;
                        default:
                            break;
                    }

                    // Counted for any action type that parsed, including ones the switch ignores.
                    StatApi.onEvent(context, "push_click");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always false, even after an activity was launched.
        return false;
    }
}
