/*
 * Stores boolean flags in one private SharedPreferences file. setFlag simply sets a key true.
 * updateVersionFlag sets the key true only when the installed version code differs from the one
 * saved under key + "_version", and it then saves the new code, so the flag is raised once per
 * version change.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ShopFileUtils {

    private static final String SPACE = "FORNEWfuckture";

    public static void setFlag(Context context, String key){
        SharedPreferences p = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putBoolean(key,true);
        edit.apply();
    }

    public static void updateVersionFlag(Context context, String key){
        SharedPreferences p = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
        int lastFragmentVersion = p.getInt(key+"_version",0);
        int currentVerCode = getVersionCode(context);
        if(lastFragmentVersion != currentVerCode){
            SharedPreferences.Editor edit = p.edit();
            edit.putInt(key+"_version",currentVerCode);
            edit.putBoolean(key,true);
            edit.apply();
        }
    }

    private static int getVersionCode(Context context){
        PackageManager manager = context.getPackageManager();
        // Stays -1 if the package lookup fails. That differs from the stored default of 0, so the
        // first such call still raises the flag.
        int code = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
