/*
 * A process-wide holder, reached through getInstance, for the sticker menu's lookups and selection
 * state. It keeps names and ids keyed both ways, stickers by id, special stickers by a string key
 * with a settable default key, and the recent, locked, unlocked and bmg sets. saveRecentStickers
 * and saveStickerLists write these sets to SharedStorage under fixed keys, and loadStickerLists
 * reads the three string sets back. StickerManagerAdapter reads and changes the public
 * selectedStickers list directly, so every adapter sees the same selection.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.bean.SpecialSticker;
import com.cydelor.common.storage.SharedStorage;
import com.cydelor.common.utils.Logger;
import com.cydelor.sticker.server.response.Sticker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StickerManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static StickerManager instance;

    /**
     * Set to null by clearStickerNames; putStickerName and getStickerName rebuild it before
     * locking on it.
     */
    private Map<Integer, String> stickerNames = new HashMap<Integer, String>();
    private Map<String, Integer> stickerIds = new HashMap<String, Integer>();
    private Map<Integer, Sticker> stickersById = new HashMap<Integer, Sticker>();

    /**
     * A HashSet, so Sticker's equals and hashCode decide duplicates, and the order of adds is not
     * kept when the set is saved.
     */
    public Set<Sticker> recentStickers = new HashSet<>();

    public List<Sticker> selectedStickers = new ArrayList<>();
    private List<Sticker> stickerList = new ArrayList<Sticker>();

    public Set<String> unlockedStickers = new HashSet<>();
    public Set<String> lockedStickers = new HashSet<>();
    public Set<String> bmgStickers = new HashSet<>();
    public boolean autoLoad = true;
    /**
     * clearStickerNames puts this back to -1.
     */
    public int selectedIndex = -1;
    public int cacheLimit = 150;
    public int pendingPosition = -2;
    public int currentPosition;
    /**
     * Created lazily by getStickerTimes, so read it through that method rather than this field.
     */
    private Map<SpecialSticker, Long> stickerTimes;

    /**
     * Both putDefaultSpecialSticker and getDefaultSpecialSticker look up this key, so
     * setDefaultKey moves both of them to the new entry.
     */
    private String defaultKey = "recommend";

    public ArrayMap<String, SpecialSticker> stickerMap = new ArrayMap<>();

    public static StickerManager getInstance() {

        if (instance == null) {
            instance = new StickerManager();
        }

        return instance;
    }

    /**
     * The null check is needed because clearStickerNames nulls the map; without it the
     * synchronized block would throw.
     */
    public void putStickerName(Integer key, String name) {
        if (stickerNames == null) {
            stickerNames = new HashMap<>();
        }
        synchronized (stickerNames) {
            stickerNames.put(key, name);
        }
    }

    public String getStickerName(Integer key) {
        if (stickerNames == null) {
            stickerNames = new HashMap<>();
        }
        synchronized (stickerNames) {
            return stickerNames.get(key);
        }
    }

    public List<Sticker> getStickerList() {
        return stickerList;
    }

    public void setStickerList(List<Sticker> stickerList) {
        this.stickerList = stickerList;
    }


    public void putStickerId(String key, Integer value) {
        synchronized (stickerIds) {
            stickerIds.put(key, value);
        }
    }


    /**
     * Gives -1 instead of null when the key has no id, so callers can compare without unboxing
     * null.
     */
    public Integer getStickerId(final Context context, String key, int position) {

        synchronized (stickerIds) {
            Integer v = stickerIds.get(key);
            if (v == null) {
                v = -1;
            }
            return v;
        }
    }


    /**
     * Takes the manager's monitor and then the stickerMap lock; getSpecialSticker takes only the
     * stickerMap lock.
     */
    public synchronized void putSpecialSticker(SpecialSticker ss, String key) {
        synchronized (stickerMap) {
            stickerMap.put(key, ss);
        }
    }

    public synchronized void putDefaultSpecialSticker(SpecialSticker ss) {
        putSpecialSticker(ss, defaultKey);
    }


    public void setDefaultKey(String key) {
        this.defaultKey = key;
    }

    /**
     * Wrapped in Collections.synchronizedMap, so each single call is locked, but iterating it
     * still needs an outer lock on the map.
     */
    public Map<SpecialSticker, Long> getStickerTimes() {
        if (stickerTimes == null) {
            stickerTimes = Collections.synchronizedMap(new ArrayMap<SpecialSticker, Long>());
        }
        return stickerTimes;
    }


    /**
     * The time is stamped before the contains check, so a sticker that is already present still
     * gets its time overwritten.
     */
    public synchronized void addRecentSticker(Sticker sticker) {
        sticker.time = getCurrentTime();
        // Fallback numbering from the set size, for example 3 recent stickers give "4".
        if (sticker.time == null) {
            sticker.time = "" + (recentStickers.size() + 1);
        }
        boolean contain = recentStickers.size() > 0 && recentStickers.contains(sticker);
        // Storage is only written when the set actually grew.
        if (!contain) {
            recentStickers.add(sticker);
            saveRecentStickers();
        }
    }

    /**
     * Only the in-memory set changes; call saveRecentStickers to store the removal.
     */
    public void removeRecentSticker(Sticker sticker) {
        if (recentStickers.size() > 0) {
            recentStickers.remove(sticker);
        }
    }

    public void saveRecentStickers() {
        try {
            // The set is copied into a list because that list is what is written under the
            // "sticker" key.
            List<Sticker> saveList = new ArrayList<Sticker>();

            saveList.addAll(recentStickers);

            SharedStorage.getDefault(AppConfig.getInstance().appContext).put("sticker", saveList);

        } catch (Exception e) {
            // Failures are logged and swallowed, so a failed save leaves the stored copy as it
            // was.
            Logger.d("StickerBeanUtil", e.getMessage());
        }

    }

    public void saveStickerLists() {
        try {

            // Each set is written under its own key; an exception on an earlier put skips the
            // writes after it.
            List<String> lockList = new ArrayList<>();

            lockList.addAll(lockedStickers);

            SharedStorage.getDefault(AppConfig.getInstance().appContext).put("locked_sticker", lockList);

            List<String> unlockList = new ArrayList<>();
            unlockList.addAll(unlockedStickers);
            SharedStorage.getDefault(AppConfig.getInstance().appContext).put("unlocked_sticker", unlockList);

            List<String> bmgList = new ArrayList<String>();
            bmgList.addAll(bmgStickers);
            SharedStorage.getDefault(AppConfig.getInstance().appContext).put("bmg_sticker", bmgList);

        } catch (Exception e) {
            Logger.d("StickerBeanUtil", e.getMessage());
        }

    }

    public String getCurrentTime() {
        Date date = new Date();

        // A new formatter on each call, using the default locale and time zone, giving for example
        // "2000-01-31 09:05:07".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(date);

        return currentTime;
    }

    /**
     * Adds the stored entries to the sets already in memory without clearing them, skips a key
     * whose list is null, and lets any storage exception reach the caller.
     */
    public void loadStickerLists() {

        List<String> lockList = SharedStorage.getDefault(AppConfig.getInstance().appContext).get("locked_sticker", String.class);
        if (lockList != null) {
            lockedStickers.addAll(lockList);
        }
        List<String> unlockList = SharedStorage.getDefault(AppConfig.getInstance().appContext).get("unlocked_sticker", String.class);
        if (unlockList != null) {
            unlockedStickers.addAll(unlockList);
        }

        List<String> bmgList = SharedStorage.getDefault(AppConfig.getInstance().appContext).get("bmg_sticker", String.class);
        if (bmgList != null) {
            bmgStickers.addAll(bmgList);
        }
    }

    public void addUnlockedSticker(String key) {
        synchronized (unlockedStickers) {
            // A key present in lockedStickers is never recorded as unlocked.
            if (!lockedStickers.contains(key)) {
                unlockedStickers.add(key);
            }
        }
    }

    public void addBmgSticker(String key) {
        synchronized (bmgStickers) {
            if (!bmgStickers.contains(key)) {
                bmgStickers.add(key);
            }

        }
    }

    public void removeStickerKey(String key) {
        // Both sets are changed under the unlockedStickers lock.
        synchronized (unlockedStickers) {
            unlockedStickers.remove(key);
            lockedStickers.remove(key);
        }
    }

    public void putStickerById(Integer key, Sticker stickerItem) {
        synchronized (stickersById) {
            stickersById.put(key, stickerItem);
        }
    }

    public Sticker getStickerById(Integer key) {
        synchronized (stickersById) {
            return stickersById.get(key);
        }
    }

    public void clearStickerNames() {
        if (stickerNames != null) {
            stickerNames.clear();
            // Dropping the map makes the next put or get start from a fresh empty map.
            stickerNames = null;
        }
        selectedIndex = -1;
    }


    public SpecialSticker getDefaultSpecialSticker() {
        return getSpecialSticker(defaultKey);
    }

    public SpecialSticker getSpecialSticker(String key) {
        synchronized (stickerMap) {
            return stickerMap.get(key);
        }
    }


}
