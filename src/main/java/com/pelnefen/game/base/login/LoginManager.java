/*
 * Resolves the current user's id, token and profile fields from two stores: the cached
 * LoginResultBean from FileCacheUtil.loadUserInfo, checked first, and LoginControl, used as
 * fallback and updated when the cache has values. When neither store has a user id, a
 * device-derived id from generateMgcMobile is created and saved through
 * LoginControl.saveLoginInfo. Getters that fall back to LoginControl call
 * LoginControl.init(context) before reading it.
 */
package com.pelnefen.game.base.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vallavan.lib.leto.utils.DeviceInfo;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.FileCacheUtil;

@Keep
public class LoginManager {
    
    /**
     * With a cached user, this copies its mobile and token into LoginControl; otherwise it keeps
     * an existing LoginControl id or generates one, and saves a bean holding only that mobile.
     */
    public static void init(Context context){
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null){
            LoginControl.setUserId(user.getMobile());
            LoginControl.saveUserToken(user.getUser_token());
        } else {
            String mobile = LoginControl.getUserId();
            if (TextUtils.isEmpty(mobile)){
                mobile = generateMgcMobile(context);
            }
            LoginResultBean userInfo = new LoginResultBean();
            userInfo.setMobile(mobile);
            LoginControl.saveLoginInfo(context, userInfo);
        }
    }

    public static LoginResultBean getUserLoginInfo(Context context){
        return FileCacheUtil.loadUserInfo(context);
    }

    /**
     * The lookup order is the cached mobile, then the LoginControl id, then a new id; with no
     * cache and no stored id it returns "mgc_" plus the device mark and saves it.
     */
    public static String getUserId(Context context) {
        LoginControl.init(context);
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null && !TextUtils.isEmpty(user.getMobile())){
            LoginControl.setUserId(user.getMobile());
            return user.getMobile();
        } else if(!TextUtils.isEmpty(LoginControl.getUserId())){
            return LoginControl.getUserId();
        }
        String mobile = generateMgcMobile(context);
        LoginResultBean userInfo = new LoginResultBean();
        userInfo.setMobile(mobile);
        LoginControl.saveLoginInfo(context, userInfo);
        return mobile;
    }

    /**
     * SdkConstant.userToken is updated only on the cache path; the LoginControl fallback returns
     * its token without touching SdkConstant.
     */
    public static String getUserToken(Context context) {
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null && !TextUtils.isEmpty(user.getUser_token())){
            LoginControl.saveUserToken(user.getUser_token());
            SdkConstant.userToken = user.getUser_token();
            return user.getUser_token();
        }
        return LoginControl.getUserToken();
    }

    public static void saveLoginInfo(Context context, LoginResultBean userInfo) {
        if(userInfo == null){
            return ;
        }
        LoginControl.saveLoginInfo(context, userInfo);
    }

    public static String getNickname(Context context) {
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null && !TextUtils.isEmpty(user.getNickname())){
            return user.getNickname();
        }
        LoginControl.init(context);
        if(!TextUtils.isEmpty(LoginControl.getNickname())){
            return LoginControl.getNickname();
        }
        // Returns an empty string, never null, when neither store has a nickname.
        return "";
    }

    public static boolean setNickname(Context context, String nickname) {
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        // Changes only the loaded bean; returns false when there is no cached user, whatever
        // LoginControl holds.
        if(user != null){
            user.setNickname(nickname);
            return true;
        }
        return false;
    }

    public static String getMobile(Context context) {
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null && !TextUtils.isEmpty(user.getMobile())){
            return user.getMobile();
        }
        LoginControl.init(context);
        if(!TextUtils.isEmpty(LoginControl.getMobile())){
            return LoginControl.getMobile();
        }
        return "";
    }

    public static String getPortrait(Context context) {
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null && !TextUtils.isEmpty(user.getPortrait())){
            return user.getPortrait();
        }
        LoginControl.init(context);
        if(!TextUtils.isEmpty(LoginControl.getPortrait())){
            return LoginControl.getPortrait();
        }
        return "";
    }

    public static boolean setPortrait(Context context, String imgUrl) {
        LoginResultBean user = FileCacheUtil.loadUserInfo(context);
        if(user != null){
            user.setPortrait(imgUrl);
            return true;
        }
        return false;
    }


    /**
     * The same device mark always gives the same id, so a regenerated id matches an earlier one.
     */
    public static String generateMgcMobile(Context context){
        return "mgc_" + DeviceInfo.getDeviceMark(context);
    }
}
