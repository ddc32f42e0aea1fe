package com.melnetor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melnetor.common.R;

/**
 * Asks for a rating. Rating opens the app's store page and marks the prompt done ("likeappOk" in
 * the rating preferences "likeapp20151130"), so it is not asked again; later only closes it.
 * canbeFavor is not used.
 */
public class RateDialog {
    public static void show(final Activity activity, boolean canbeFavor) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.shell_rate_us)
                .setPositiveButton(R.string.shell_rate_us, (dialog, which) -> {
                    activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE)
                            .edit().putBoolean("likeappOk", true).apply();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName()));
                    intent.setPackage("com.android.vending");
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.shell_later, null)
                .show();
    }
}
