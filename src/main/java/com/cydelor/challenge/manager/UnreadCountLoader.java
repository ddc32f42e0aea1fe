/*
 * Fetches the like count of the given uid for UnreadCallback and passes the server's int on as a
 * long. The stored account only supplies the token. Answers arrive on the main thread through
 * UserProfileManager.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;

import com.cydelor.login.UserInfo;

/** Loads how many users like the signed-in one, from the community server. */
public class UnreadCountLoader {

    public interface UnreadCallback {
        void onCount(long count);

        void onFailed();
    }

    public static void load(Activity activity, String uid, UnreadCallback callback) {
        UserInfo me = UserManager.getInstance().getMyAccount();
        // With no stored account the request still goes out, with an empty token.
        UserProfileManager.getUserInfoLikeNum(uid, me == null ? "" : me.token,
                new UserProfileManager.OnUserInfoLikeNumCallback() {
                    @Override
                    public void onSucceed(int likeNum) {
                        callback.onCount(likeNum);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailed();
                    }
                });
    }
}
