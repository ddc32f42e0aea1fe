/*
 * Asks the system to kill the background processes of every package other than the caller's own.
 * On API 23 and later it finds those packages from the running services list; below that it walks
 * the running app processes and kills every package each one hosts. One shared instance is reached
 * through getInstance and created lazily by the nested holder class. Errors on either path are
 * swallowed, so callers never see a failure.
 */
package com.plugin.baseabs.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class ProcessKiller {

    public static ProcessKiller getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder
    {
        private static final ProcessKiller INSTANCE = new ProcessKiller();
    }

    public ProcessKiller()
    {

    }

    public void killOtherProcesses(Context context)
    {
        String str = context.getPackageName();
        if (Build.VERSION.SDK_INT >= 23)
        {
            try
            {
                killOtherServices(context, str);
            }
            catch (NullPointerException ignored)
            {

            }
        }
        else
        {
            try
            {
                ActivityManager activityManager = (ActivityManager) context.getSystemService
                        (Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null)
                {
                    for (int i = 0; i < processes.size(); ++i)
                    {
                        ActivityManager.RunningAppProcessInfo appProcessInfo = processes.get(i);
                        // A process is skipped only when its process name equals the package name
                        // exactly; an empty own package name skips every process, so nothing is
                        // killed.
                        if (!TextUtils.isEmpty(str) && !appProcessInfo.processName.equals(str))
                        {
                            String[] strings = appProcessInfo.pkgList;
                            for (String pkgName : strings) {
                                activityManager.killBackgroundProcesses(pkgName);
                            }
                        }
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }
    }

    private void killOtherServices(Context context, String ownPackage) {
        // When the own package name is empty, hasOwnPackage stays false and no service's package
        // is ever killed.
        boolean hasOwnPackage = !TextUtils.isEmpty(ownPackage);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        // Integer.MAX_VALUE asks for every running service without a cap; a package running
        // several services is killed once per service.
        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            String packageName = serviceInfo.service.getPackageName();
            if (hasOwnPackage && !TextUtils.isEmpty(packageName) && !ownPackage.equals(packageName)) {
                try {
                    activityManager.killBackgroundProcesses(packageName);
                } catch (NullPointerException ignored) {
                }
            }
        }
    }

}
