package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.ProfileManager;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The community session: the signed-in account, the community server's address (the system
 * property challenge.server), the friends (matches and chats) kept on the device and the like count.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private static final String FRIENDS = "challenge_friends";
    private final Map<String, MatchUser> users = new LinkedHashMap<>();
    private boolean loaded;
    private long likeCount;

    public interface UserListListener {
        void onLoaded(List<MatchUser> users);
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public static String getV2Url(String path) {
        return System.getProperty("challenge.server", "http://social.example") + path;
    }

    public UserInfo getUserInfo() {
        return UserManager.getInstance().getMyAccount();
    }

    private static SharedPreferences friends(Context context) {
        return context.getSharedPreferences(FRIENDS, Context.MODE_PRIVATE);
    }

    /** Keeps a friend on the device, for the next start. */
    public static void saveFriend(Context context, MatchUser user) {
        friends(context).edit().putString(user.uid, new Gson().toJson(user)).apply();
    }

    /** Starts the friend list from the beginning: the next load asks for every friend. */
    public static void initFriendTimestamp(Context context) {
        PreferenceStore.saveFriendListTimestamp(context, 0);
    }

    public synchronized void loadUsers(UserListListener listener) {
        if (!loaded) {
            loaded = true;
            Context context = com.melnetor.util.AppHelper2.getInstance().context;
            for (Object json : friends(context).getAll().values()) {
                MatchUser user = new Gson().fromJson((String) json, MatchUser.class);
                if (!users.containsKey(user.uid)) {
                    users.put(user.uid, user);
                }
            }
        }
        listener.onLoaded(new ArrayList<>(users.values()));
    }

    public synchronized MatchUser getUser(String uid) {
        return users.get(uid);
    }

    public synchronized void updateUser(MatchUser user) {
        users.put(user.uid, user);
    }

    public synchronized void removeUser(String uid) {
        users.remove(uid);
        friends(com.melnetor.util.AppHelper2.getInstance().context).edit().remove(uid).apply();
    }

    public synchronized void clearNewFlags() {
        for (MatchUser user : users.values()) {
            user.hasJustBeenAdd = false;
        }
    }

    /** Marks the chat with the user read. */
    public synchronized void clearUnread(String uid) {
        MatchUser user = users.get(uid);
        if (user != null && user.recentMsg != null) {
            user.recentMsg.isRead = 1;
        }
    }

    /** The header of the chat list: how many chats hold an unread message. */
    public synchronized int getChatHeaderInfo() {
        int unread = 0;
        for (MatchUser user : users.values()) {
            if (user.isNew != 0 && user.recentMsg != null && user.recentMsg.isRead == 0
                    && user.uid.equals(user.recentMsg.fuid)) {
                unread++;
            }
        }
        return unread;
    }

    public void setLikeCount(long count) {
        likeCount = count;
    }

    public long getLikeCount() {
        return likeCount;
    }

    /** True when the profile lacks what the random dating asks for: gender, a valid head image, the birthday where required. */
    public boolean needCompleteProfile(Context context) {
        ProfileManager profile = ProfileManager.getInstance();
        profile.reload();
        return !profile.hasGender() || !profile.hasHeadImage() || profile.isHeadImageInvalid()
                || (PreferenceStore.isBirthdayRequired(context) && !profile.hasBirthday());
    }
}
