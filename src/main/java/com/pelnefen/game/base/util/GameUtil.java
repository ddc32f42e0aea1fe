/*
 * Stores and reads the SDK's cached JSON data: the game detail, white list and splash, banner and
 * video ad configs, a per-user list of recently played games, a per-user list of favorite games,
 * and third-party user info. Every reader parses with Gson and returns null when the text is empty
 * or is not valid JSON. The two game lists live under <Leto cache dir>/<user>/ and are chosen by
 * the USER_GAME_TYPE_* value. saveGameRecord and removeGame both load the whole list with
 * loadGameList, edit it in memory and write it back through saveGameList. clearAllFiles removes
 * the shared entries and the current login user's two lists.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep
public class GameUtil extends FileCacheUtil {

    /**
     * Cache keys for files at the root of the Leto cache dir. USER_GAME_LATEST_PLAY and
     * USER_GAME_FAVORIT are file names inside a user's subdirectory instead.
     */
    public static final String GAME_USER_INFO = "GAME_USER_INFO";             // 本地用户
    public static final String MORE_GAME_LIST = "MORE_MINI_GAME_LIST"; // 更多小游戏
    public static final String DEFAULT_GAME_DETAIL = "DEFAULT_GAME_DETAIL";   // 游戏详情
    public static final String WHITE_LIST = "WHITE_LIST";                     // 请求白名单
    public static final String SPLASH_AD = "SPLASH_AD";                       // 开屏广告
    public static final String AD_BANNER = "AD_BANNER";
    public static final String AD_VIDEO = "AD_VIDEO";
    public static final String THIRD_USER_INFO = "THIRD_USER_INFO";           // 第三方用户

    public static final String USER_GAME_LATEST_PLAY = "USER_GAME_LATEST_PLAY"; // 最近玩过的游戏列表  存在本地
    public static final String USER_GAME_FAVORIT = "USER_GAME_FAVORIT";  // 个人收藏的游戏列表 存在本地

    /**
     * Selects which list loadGameList and saveGameList use. loadGameList returns null for any
     * other value.
     */
    public static final int USER_GAME_TYPE_PLAY = 1;
    public static final int USER_GAME_TYPE_FAVORITE = 2;

    /**
     * 获取游戏详情
     *
     * @param ctx
     * @return
     */
    public static GameModel getGameDetail(Context ctx) {
        // Reads through the inherited loadStringFromFile. A JsonSyntaxException is only printed,
        // so a missing entry and a corrupt one both give the caller null.
        String json = loadStringFromFile(ctx, DEFAULT_GAME_DETAIL);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<GameModel>() {
                }.getType());
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 获取白名单
     *
     * @param ctx
     * @return
     */
    public static WhiteListBean loadWhiteList(Context ctx) {
        String json = loadStringFromFile(ctx, WHITE_LIST);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<WhiteListBean>() {
                }.getType());
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取开屏广告
     *
     * @param ctx
     * @return
     */
    public static MgcAdBean loadSplashAdView(Context ctx) {
        String json = loadStringFromFile(ctx, SPLASH_AD);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<MgcAdBean>() {
                }.getType());
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same read-and-parse pattern as loadSplashAdView, here for the AD_BANNER entry.
     */
    public static MgcAdBean loadBannerAdView(Context ctx) {
        String json = loadStringFromFile(ctx, AD_BANNER);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<MgcAdBean>() {
                }.getType());
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern for the AD_VIDEO entry.
     */
    public static MgcAdBean loadVideoAdView(Context ctx) {
        String json = loadStringFromFile(ctx, AD_VIDEO);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, new TypeToken<MgcAdBean>() {
                }.getType());
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Resolves the directory under the app's internal files dir, not the Leto cache dir that the
     * game-list methods use. The File is returned whether or not mkdirs succeeded.
     */
    public static File getUserDir(Context context, String user) {
        File result = new File(context.getFilesDir(), user);
        if (!result.exists() || !result.isDirectory()) {
            result.mkdirs();
        }
        return result;
    }

    /**
     * Returns null when the user dir is missing, when type matches neither constant, when the file
     * is empty, or when parsing fails. A missing list therefore never comes back as an empty list.
     */
    public static List<GameModel> loadGameList(Context ctx, String user, int type) {
        File letoCacheDir = getLetoCacheDir(ctx);
        File userDir = new File(letoCacheDir, user);
        if (userDir.exists() && userDir.isDirectory()) {
            File file = null;
            if (type == USER_GAME_TYPE_PLAY) {
                file = new File(userDir, USER_GAME_LATEST_PLAY);
            } else if (type == USER_GAME_TYPE_FAVORITE) {
                file = new File(userDir, USER_GAME_FAVORIT);
            } else {
                return null;
            }
            String json = FileIoUtil.readString(file);
            if (!TextUtils.isEmpty(json)) {
                try {
                    return new Gson().fromJson(json, new TypeToken<List<GameModel>>() {
                    }.getType());
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        } else {
            // The first lookup for a new user only creates the directory and returns null. Later
            // saveGameList calls can then write into it.
            userDir.mkdirs();
        }
        return null;
    }

    /**
     * Replaces the whole list file with the given JSON. The user directory is created first, and a
     * failed write is only logged.
     */
    public static void saveGameList(Context context, String user, int type, String json) {
        File letoCacheDir = getLetoCacheDir(context);
        File userDir = new File(letoCacheDir, user);
        if (!userDir.exists() || !userDir.isDirectory()) {
            userDir.mkdirs();
        }
        File file = null;
        if (type == USER_GAME_TYPE_PLAY) {
            file = new File(userDir, USER_GAME_LATEST_PLAY);
        } else if (type == USER_GAME_TYPE_FAVORITE) {
            file = new File(userDir, USER_GAME_FAVORIT);
        }
        // The false flag is passed through to writeFile alongside the charset; the surrounding
        // comment describes the call as replacing the file's contents.
        Boolean result = FileIoUtil.writeFile(file, json, "utf-8", false);
        if (!result) {
            Log.d("", "save game list fail. user= " + user + "----type = " + type);
        }
    }

    /**
     * 保存游戏到指定类型的游戏列表（最多保留50个）
     *
     * @param context
     * @param game
     */
    public static void saveGameRecord(Context context, String user, int type, GameModel game) {
        // A null game leaves the stored list untouched.
        if (game == null) {
            return;
        }
        try {
            List<GameModel> gameList = loadGameList(context, user, type);
            // If there is no list yet, or the list is empty, a one-element list is written and the
            // method returns early.
            if (gameList == null || gameList.size() == 0) {
                gameList = new ArrayList<>();
                gameList.add(game);
                saveGameList(context, user, type, new Gson().toJson(gameList));
                return;
            }
            // Finds the first entry whose getId() matches the new game's id, so that the duplicate
            // can be removed.
            int pos = -1;
            for (int i = 0; i < gameList.size(); i++) {
                if (gameList.get(i).getId() == game.getId()) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1 && pos < gameList.size()) {
                gameList.remove(pos);
            }
            // The game moves to the front. For example, [A,B,C] plus B gives [B,A,C], and [A,B,C]
            // plus D gives [D,A,B,C].
            gameList.add(0, game);
            if (gameList.size() > 50) {
                // Keeps the 50 newest entries. With 51 entries after the insert, the last (oldest)
                // one is dropped. The subList view is serialized straight away, so it never
                // outlives this call.
                gameList = gameList.subList(0, 50);
            }
            saveGameList(context, user, type, new Gson().toJson(gameList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the current LoginManager user's game lists are deleted. Lists saved under other user
     * ids stay on disk.
     */
    public static void clearAllFiles(Context context) {
        File letoCacheDir = getLetoCacheDir(context);
        FileIoUtil.delete(new File(letoCacheDir, MORE_GAME_LIST).getPath());
        FileIoUtil.delete(new File(letoCacheDir, SPLASH_AD).getPath());
        FileIoUtil.delete(new File(letoCacheDir, AD_BANNER).getPath());
        FileIoUtil.delete(new File(letoCacheDir, AD_VIDEO).getPath());
        FileIoUtil.delete(new File(letoCacheDir, GAME_USER_INFO).getPath());
        FileIoUtil.delete(new File(letoCacheDir, DEFAULT_GAME_DETAIL).getPath());
        String userId = LoginManager.getUserId(context);
        File userGameDir = new File(letoCacheDir, userId);
        FileIoUtil.delete(new File(userGameDir, USER_GAME_LATEST_PLAY).getPath());
        FileIoUtil.delete(new File(userGameDir, USER_GAME_FAVORIT).getPath());
    }

    /**
     * A null context returns null instead of throwing. Otherwise this reads the favorites of the
     * user currently logged in.
     */
    public static List<GameModel> getFavorites(Context c) {
        if (c == null) {
            return null;
        }
        return GameUtil.loadGameList(c, LoginManager.getUserId(c), GameUtil.USER_GAME_TYPE_FAVORITE);
    }

    /**
     * Same as getFavorites, for the recently played list.
     */
    public static List<GameModel> getRecentApps(Context c) {
        if (c == null) {
            return null;
        }
        return GameUtil.loadGameList(c, LoginManager.getUserId(c), GameUtil.USER_GAME_TYPE_PLAY);
    }

    /**
     * gId is compared case-insensitively with String.valueOf(getId()). Only the first match is
     * removed, and the file is rewritten only when something was removed.
     */
    public static void removeGame(Context context, int type, String gId) {
        if (TextUtils.isEmpty(gId)) {
            return;
        }
        try {
            String userId = LoginManager.getUserId(context);
            List<GameModel> favorites = loadGameList(context, userId, type);
            if (favorites == null || favorites.size() == 0) {
                return;
            }
            int pos = -1;
            for (int i = 0; i < favorites.size(); i++) {
                if (gId.equalsIgnoreCase(String.valueOf(favorites.get(i).getId()))) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1 && pos < favorites.size()) {
                favorites.remove(pos);
                saveGameList(context, userId, type, new Gson().toJson(favorites));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes the whole ThirdUser and overwrites the THIRD_USER_INFO file.
     */
    public static void setThirdUserInfo(Context ctx, ThirdUser user) {
        String json = new Gson().toJson(user);
        File letoCacheDir = getLetoCacheDir(ctx);
        FileIoUtil.writeFile(new File(letoCacheDir, THIRD_USER_INFO), json, "utf-8");
    }

    /**
     * The stored user is kept when its guid equals userId, ignoring case; otherwise a new
     * ThirdUser is created. In both cases the token is updated and saved, so a matching user keeps
     * its other fields.
     */
    public static void setThirdUserInfo(Context ctx, String userId, String token) {
        ThirdUser user = getThirdUserInfo(ctx);
        if (user == null || !userId.equalsIgnoreCase(user.getGuid())) {
            // 重新生成
            user = new ThirdUser(userId, token);
        }
        user.setToken(token);
        setThirdUserInfo(ctx, user);
    }

    /**
     * Returns null when the file is empty or missing, or when its JSON does not parse.
     */
    public static ThirdUser getThirdUserInfo(Context ctx) {
        File letoCacheDir = getLetoCacheDir(ctx);
        File file = new File(letoCacheDir, THIRD_USER_INFO);
        String json = FileIoUtil.readString(file);
        ThirdUser user = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                user = new Gson().fromJson(json, new TypeToken<ThirdUser>() {
                }.getType());
                return user;
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

}
