/*
 * Static helpers shared across screens: collage and filter unlock flags kept in the private
 * preferences file "isCollageUnlocked", a rating dialog whose answer is recorded in
 * "likeapp20151130" and reported to analytics, persistence of billing purchases through AppConfig,
 * and an update prompt built from an UpdateInfo. savePurchases writes a JSON array plus a
 * product-id list, and loadPurchases reads that JSON back, first as a PurchaseHolder object and
 * then as a bare list. Both dialogs are built fresh on each call: showLikeAppDialog shows its own,
 * while createUpdateDialog returns one for the caller to show.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.library.lanrovo.billinglib.BillingUtil;
import com.melnetor.analytics.StatHelper;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.R;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.selfie.AppConfig;
import com.melnetor.main.MainActivity;
import com.melnetor.selfie.setting.SuggestionActivity;
import com.melnetor.stat.StatApi;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.cydelor.advanceditor.editbase.filter.FilterFactory;
import com.cydelor.service.update.UpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppHelper {
    /**
     * 解锁CollageFacebookShare
     */
    public static void unlockCollageFeatures(Context context) {
        // Each flag is set only when it is not already set, so the side effects in
        // setCollageUnlocked (template refresh, filter readiness) run only on the first unlock.
        if (!isCollageUnlocked(context, 1)) {
            setCollageUnlocked(context, 1);
        }
        if (!isCollageUnlocked(context, 2)) {
            setCollageUnlocked(context, 2);
        }
    }

    /**
     * Reads one unlock flag: 1 selects the collage flag and 2 the filter share flag; any other
     * value, or a flag never written, yields false.
     */
    public static boolean isCollageUnlocked(Context context, int flag) {
        SharedPreferences pref = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
        boolean bfilter = false;
        switch (flag) {
            case 1:
                bfilter = pref.getBoolean("isCollageFaceBookUnlocked", false);
                break;
            case 2:
                bfilter = pref.getBoolean("filterShareToUnlock", false);
                break;
        }
        return bfilter;
    }

    /**
     * Writes the flag chosen by the same codes as isCollageUnlocked, then notifies the component
     * it affects: code 1 makes CollageManager reload its templates, and code 2 tells FilterFactory
     * that filters are ready. Any other code changes nothing.
     */
    public static void setCollageUnlocked(Context context, int flag) {
        SharedPreferences pref = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
        switch (flag) {
            case 1:
                pref.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
                CollageManager.getInstance(context).refreshTemplates();
                break;
            case 2:
                pref.edit().putBoolean("filterShareToUnlock", true).apply();
                FilterFactory.markReady();
                break;
        }
    }

    public static void showLikeAppDialog(final Activity activity, boolean canbe_favor) {

        final SharedPreferences pref = activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);

        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        // Back dismisses the dialog, and on the home screen (MainActivity) it also finishes the activity. Returning
        // true for every other key swallows those keys while the dialog is showing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (activity instanceof MainActivity) {
                        activity.finish();
                    }
                    return false;
                }
                return true;
            }
        });

        dialog.setContentView(com.melnetor.selfie.R.layout.dialog_like_app);

        ImageView ivUser = dialog.findViewById(com.melnetor.selfie.R.id.user_rating_stars);
        // The rating-stars image in this layout must be an AnimationDrawable; any other drawable
        // makes the cast throw ClassCastException before the dialog is shown.
        Drawable drawable = ivUser.getDrawable();
        ((AnimationDrawable) drawable).start();

        dialog.findViewById(com.melnetor.selfie.R.id.tv_rate_5_star).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rated flag is stored before the store is tried, so the answer is kept even
                // if no market app can be opened.
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("likeappOk", true);
                ed.apply();
                // The dialog is dismissed only after the store page starts; when canOpenMarket is
                // false, or no activity handles the intent and the toast is shown, it stays open.
                if (AppUtil.canOpenMarket(activity)) {
                    try {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // Pinning the intent to the Play Store package opens the listing in that
                        // app; without it the https link goes to whatever app handles it, such as
                        // a browser.
                        boolean hasPlayStore = AppUtil.isAppInstalled(activity, "com.android.vending");
                        if (hasPlayStore) {
                            it.setPackage("com.android.vending");
                        }
                        activity.startActivity(it);
                        dialog.dismiss();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, com.melnetor.common.R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                    }
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("click_button" ,"sure");
                StatApi.onEvent(activity, "page_event",map);

                // Analytics failures are swallowed so that a reporting error cannot break the
                // click; the star name sent is the current value of lastStarRating.
                try {
                    HashMap<String, String> map2 = new HashMap<String, String>();
                    map2.put("star_name", "" + (lastStarRating));
                    StatHelper.onEventWithMap(activity, "evaluate_dialog_rate_click", map2);
                } catch (Exception e) {

                }
            }
        });

        dialog.findViewById(com.melnetor.selfie.R.id.tv_rate_1_4_star).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("likeappOk", true);
                ed.apply();

                // The suggestion screen opens only when a network is available; otherwise a toast
                // explains why. The dialog closes in both cases.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, SuggestionActivity.class);
                    activity.startActivity(intent);
                } else {
                    ToastUtils.showRes(activity, 0, R.string.sns_msg_network_unavailable);
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(com.melnetor.selfie.R.id.rl_line1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each row toggles its own line*_up marker between VISIBLE and INVISIBLE, and the
                // submit handler later reads these markers as the reasons the user selected. Rows
                // 2 to 5 below work the same way.
                if (dialog.findViewById(com.melnetor.selfie.R.id.line1_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.melnetor.selfie.R.id.line1_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.melnetor.selfie.R.id.line1_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.melnetor.selfie.R.id.rl_line2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.findViewById(com.melnetor.selfie.R.id.line2_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.melnetor.selfie.R.id.line2_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.melnetor.selfie.R.id.line2_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.melnetor.selfie.R.id.rl_line3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.findViewById(com.melnetor.selfie.R.id.line3_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.melnetor.selfie.R.id.line3_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.melnetor.selfie.R.id.line3_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.melnetor.selfie.R.id.rl_line4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.findViewById(com.melnetor.selfie.R.id.line4_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.melnetor.selfie.R.id.line4_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.melnetor.selfie.R.id.line4_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.melnetor.selfie.R.id.rl_line5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.findViewById(com.melnetor.selfie.R.id.line5_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.melnetor.selfie.R.id.line5_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.melnetor.selfie.R.id.line5_up).setVisibility(View.VISIBLE);
                }
            }
        });

        dialog.findViewById(com.melnetor.selfie.R.id.tv_page2_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(com.melnetor.selfie.R.id.tv_page2_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every reason gets an entry, "1" when its marker is visible and "0" otherwise.
                // For example, selecting rows 1 and 3 sends feedback_name1=1, feedback_name2=0,
                // feedback_name3=1, feedback_name4=0 and feedback_name5=0.
                HashMap<String, String> map = new HashMap<String, String>();
                if (dialog.findViewById(com.melnetor.selfie.R.id.line1_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name1", "1");
                } else {
                    map.put("feedback_name1", "0");
                }

                if (dialog.findViewById(com.melnetor.selfie.R.id.line2_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name2", "1");
                } else {
                    map.put("feedback_name2", "0");
                }

                if (dialog.findViewById(com.melnetor.selfie.R.id.line3_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name3", "1");
                } else {
                    map.put("feedback_name3", "0");
                }

                if (dialog.findViewById(com.melnetor.selfie.R.id.line4_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name4", "1");
                } else {
                    map.put("feedback_name4", "0");
                }

                if (dialog.findViewById(com.melnetor.selfie.R.id.line5_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name5", "1");
                } else {
                    map.put("feedback_name5", "0");
                }

                StatHelper.onEventWithMap(activity, "evaluate_dialog_submit_click", map);
                dialog.dismiss();
            }
        });

        // The show event is logged with the application context just before the dialog appears.
        OnEvent.onEventWithoutArgs(activity.getApplicationContext(), "evaluate_diaglog_show");
        dialog.show();
    }

    /**
     * Read by the five-star handler as the star_name analytics value; it starts at 0.
     */
    private static int lastStarRating = 0;

    /**
     * A null list leaves both stored values untouched.
     */
    public static void savePurchases(final Context context, List<Purchase> purchases) {
        if (purchases != null) {
            // The whole list, pending purchases included, is stored as a JSON array for
            // loadPurchases to read back.
            String serializedObj = new Gson().toJson(purchases);
            AppConfig.getInstance().putString("sp_key_google_inapp_obj", serializedObj);
            // Builds the product-id list from purchased entries only, skipping null purchases and
            // blank ids, with each id followed by File.separator; purchases "a" and "b" give
            // "a/b/".
            StringBuilder sb = new StringBuilder();
            for (Purchase p : purchases) {
                if (p != null && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!TextUtils.isEmpty(BillingUtil.getProductId(p))) {
                        sb.append(BillingUtil.getProductId(p)).append(File.separator);
                    }
                }
            }
            AppConfig.getInstance().putString("sp_key_inapp_purchaselist", sb.toString());
        }
    }

    /**
     * Always returns a non-null list, which is empty when nothing is stored or neither parse
     * succeeds.
     */
    public static List<Purchase> loadPurchases(Context context) {
        List<Purchase> purchases = new ArrayList<>();
        String serializedObj = AppConfig.getInstance().getString2("sp_key_google_inapp_obj", "");
        if (!TextUtils.isEmpty(serializedObj)) {
            Gson gson = new Gson();
            try {
                // savePurchases writes a JSON array, so for data it saved this object parse throws
                // JsonSyntaxException and the catch branch reads the value instead.
                PurchaseHolder purchaseHolder = gson.fromJson(serializedObj, PurchaseHolder.class);
                if (purchaseHolder != null && purchaseHolder.getPurchases() != null) {
                    purchases.addAll(purchaseHolder.getPurchases());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // the stored value may be a plain list instead of a holder object
                try {
                    List<Purchase> purchaseList = gson.fromJson(serializedObj, new TypeToken<List<Purchase>>() {
                    }.getType());
                    if (purchaseList != null) {
                        purchases.addAll(purchaseList);
                    }
                } catch (JsonSyntaxException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return purchases;
    }

    /**
     * The returned dialog is not shown, and its buttons run only the given listeners, so the
     * caller must show the dialog and dismiss it from those listeners.
     */
    public static Dialog createUpdateDialog(Context context, UpdateInfo info, View.OnClickListener onConfirm,
                                            View.OnClickListener onCancel) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(com.melnetor.selfie.R.layout.dialog_layout_update);

        // Ripple backgrounds need API 21 (Lollipop); older devices get a plain selector on the
        // same two buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.findViewById(com.melnetor.common.R.id.alter_dialog_confirm)
                    .setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
            dialog.findViewById(com.melnetor.common.R.id.alter_dialog_cancel)
                    .setBackgroundResource(com.melnetor.common.R.drawable.ripple_bg);
        } else {
            dialog.findViewById(com.melnetor.common.R.id.alter_dialog_confirm)
                    .setBackgroundResource(com.melnetor.common.R.drawable.dialog_text_black_selector);
            dialog.findViewById(com.melnetor.common.R.id.alter_dialog_cancel)
                    .setBackgroundResource(com.melnetor.common.R.drawable.dialog_text_black_selector);
        }

        TextView tvUpdateDesc = dialog.findViewById(com.melnetor.common.R.id.tv_update_desc);
        tvUpdateDesc.setText(info.getText());
        // The two resource labels are joined into one format string that spans two lines: the
        // first %s receives info.getVersionName() and the second info.getAppVersionName().
        String compareVersion = String.format(context.getResources()
                .getString(com.melnetor.common.R.string.dialog_update_lastestversion) + " %s\n" +
                context.getResources().getString(com.melnetor.common.R.string.dialog_update_localversion) + " %s", info
                .getVersionName(), info.getAppVersionName());
        TextView tvCompareVersion = dialog.findViewById(com.melnetor.common.R.id.tv_version_compare);
        tvCompareVersion.setText(compareVersion);
        TextView btConfirm = dialog.findViewById(com.melnetor.common.R.id.alter_dialog_confirm);
        TextView btCancel = dialog.findViewById(com.melnetor.common.R.id.alter_dialog_cancel);
        btConfirm.setOnClickListener(onConfirm);
        btCancel.setOnClickListener(onCancel);

        return dialog;
    }

    /**
     * The object form that loadPurchases tries first: a JSON object holding the purchase list
     * under the key "a".
     */
    public static class PurchaseHolder {
        // serialized key kept as stored by earlier versions
        @SerializedName("a")
        private List<Purchase> purchases;

        public List<Purchase> getPurchases() {
            return purchases;
        }
    }
}
