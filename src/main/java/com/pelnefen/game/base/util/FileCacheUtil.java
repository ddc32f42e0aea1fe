package com.pelnefen.game.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.LoginResultBean;

import java.io.File;

/** Named JSON files in the SDK's cache folder (files/leto/cache), the stored game user among them. */
public class FileCacheUtil {

    public static File getLetoCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "leto/cache");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static String loadStringFromFile(Context context, String name) {
        return FileIoUtil.readString(new File(getLetoCacheDir(context), name));
    }

    public static void saveJson(Context context, String json, String name) {
        FileIoUtil.writeFile(new File(getLetoCacheDir(context), name), json, "utf-8");
    }

    public static void deleteFile(Context context, String name) {
        FileIoUtil.delete(new File(getLetoCacheDir(context), name).getPath());
    }

    public static LoginResultBean loadUserInfo(Context context) {
        String json = loadStringFromFile(context, "GAME_USER_INFO");
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, LoginResultBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
