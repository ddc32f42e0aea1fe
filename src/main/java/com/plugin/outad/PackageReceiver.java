/*
 * Broadcast receiver for package installs and removals: an added package sets the unlock ad flag
 * and a removed package sets the exit ad flag on the OutAdManager singleton. register keeps one
 * static receiver and registers it on the application context with a filter covering both actions.
 */
package com.plugin.outad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 监听应用的安装与卸载
 *
 */
public class PackageReceiver extends BroadcastReceiver {

    private static PackageReceiver instance;

    public PackageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PluginAdSdk","----action---- "+intent.getAction());
        // Any other action is logged and otherwise ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            // 安装了新的app
            OutAdManager.getInstance(context.getApplicationContext()).setUnlockAdFlag(true);
        }else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            OutAdManager.getInstance(context.getApplicationContext()).setExitAdFlag(true);
        }
    }

    public static void register(Context context) {
        if (instance == null) {
            instance = new PackageReceiver();
        }
        try {
            // Unregistering first keeps repeated register calls from leaving the receiver
            // registered twice; the exception thrown when it is not yet registered is swallowed.
            context.getApplicationContext().unregisterReceiver(instance);
        } catch (Exception e) {
        }
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match neither action.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        context.getApplicationContext().registerReceiver(instance, filter);
    }

}
