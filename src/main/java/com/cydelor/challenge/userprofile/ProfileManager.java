package com.cydelor.challenge.userprofile;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;

/** What the signed-in user's profile holds, as the random dating checks it. */
public class ProfileManager {
    private static final ProfileManager INSTANCE = new ProfileManager();
    private UserInfo userInfo;
    private boolean needUpdate;

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    /** Reads the stored account again. */
    public void reload() {
        userInfo = UserManager.getInstance().getMyAccount();
    }

    /** Set when the server refused the profile, so that the profile is fetched anew. */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean hasGender() {
        return userInfo != null && userInfo.gender != 0;
    }

    public boolean hasHeadImage() {
        return userInfo != null && !userInfo.galleryList.isEmpty();
    }

    public boolean isHeadImageInvalid() {
        return needUpdate || userInfo == null || userInfo.getHeadImageUrl(0).trim().isEmpty();
    }

    public boolean hasBirthday() {
        return userInfo != null && userInfo.birthday != 0;
    }
}
