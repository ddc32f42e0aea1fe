/*
 * Holds one sticker's server fields and reads the folder-local config.json to find its built-in
 * filter and makeup layers. getFilter and getMakeups call parse on first use; mParsed then makes
 * later calls return the stored results, until reset clears them. Identity comes from resId alone,
 * used by both equals and hashCode. checkAbTest copies fields from a JSON string onto this
 * instance, but only where the parsed value is non-zero or non-null. clone copies most server
 * fields, but the copy and the original use the same makeup list object.
 */
package com.cydelor.sticker.server.response;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.util.FileUtils;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.sticker.server.makeup.MakeupUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity is by resId only, so instances from stickerWithId can act as lookup keys.
 */
public class Sticker implements Serializable {
    private static final String TAG = "Sticker";
    public static final String FAKE_STICKER_RES_ICON = "FAKE";

    public static final String CONFIG_NAME = "Config";

    public static final String FAKE_ONE_KEY_DOWNLOAD_STICKER = "fake_one_key_download";

    public static int NORMAL_STICKER;
    /** 素材锁定类型. 1-表示锁定,0-表示没锁定 */
    public static int LOCK_STICKER = 1;
    /**
     * LOCK_STICKER and AB_TEST_STICKER are mutable statics; isNeedLockSticker and isABTest compare
     * against their current values, so reassigning one changes that check for every Sticker.
     */
    public static int AB_TEST_STICKER = 1;

    public static final int FAKE_STICKER_RES_ID = -100;
    public static final int EMPTY_STICKER_ID = -4097;
    public static final int ONE_KEY_DOWNLOADED_STICKER_ID = -4099;
    public static final int DEFUALT_STICKER_ID = -4098;
    public static final String EMPTY_STICKER_ICON = "sticker/icon";

    public static final String DEFUALT_STICKER_ICON = "http://default_icon";
    public static final String DEFUALT_STICKER_RES = "default";

    public static final int FALSE = 0;
    public static final int TRUE = 1;


    /**
     * The inner fields below are filled by parse and cleared by reset; getFilter and getMakeups
     * hand them out.
     */
    private String mInnerFilterPath;
    private String mInnerFilterName;
    private String mInnerScenePath;
    private List<StickerInnerMakeup> mInnerMakeups;
    private float mVersion = 1.0f;
    private String mLocalizedName = null;
    private String mDefaultName = null;
    /**
     * Starts at DEFAULT_MAKEUP (0.6), and setDefault puts it back to that value.
     */
    private float makeupStrength = 0.6f;
    public static final float DEFAULT_MAKEUP = 0.6f;
    public static final float DEFAULT_FILTER = 0.6f;
    /**
     * Becomes true as soon as config.json has text, before any JSON is read, so a malformed config
     * still counts as parsed and is not read again until reset.
     */
    private boolean mParsed = false;
    private final String CONFIG = "config.json";
    /** 素材 */
    private String resPackage; //sticker/xxxx.bundle
    private int resId;
    private String resThumb;
    private String sceneId;
    public String time;
    /** 是否是新素材. 1-新素材, 0-老素材 */
    private int isNew;
    /** 锁定素材类型：1-锁定, 0-没锁定 */
    private int lockType;
    /** 0-不是跟音乐有绑定, 1-表示跟音乐绑定 */
    private int bgmType;
    /** 0-不是投放实验贴纸、1-投放实验贴纸 */
    private int abType;
    /** ab实验关键字 例如：resID_为实验素材关键字 */
    private String abKey;
    /** 页面素材 & 贴纸素材类型.1: 贴纸magic, 0: 页面素材magic */
    private int magicType;
    /** 页面素材 & 贴纸素材类型.1: 美妆素材, 0：风格素材 */
    private int beautyType;
    /**
     * getResLocal falls back to resPackage only when this is null; the four-argument constructor
     * stores "", so no fallback happens for those stickers.
     */
    private String resLocal;
    /** 是否为组合素材 1-组合素材 0-单素材 */
    private int groupScene;
    private long gmtModify;

    public Sticker() {

    }

    public Sticker(int resId, String resThumb, String resPackage, int isNew, String resLocal) {
        this.resPackage = resPackage;
        this.resId = resId;
        this.resThumb = resThumb;
        this.isNew = isNew;
        this.resLocal = resLocal;
    }

    /**
     * Only resId is set; every other field keeps its default.
     */
    public static Sticker stickerWithId(int id) {
        Sticker sticker = new Sticker();
        sticker.resId = id;
        return sticker;
    }

    public Sticker(int resId, String resThumb, String resPackage, int isNew) {
        this(resId, resThumb, resPackage, isNew, "");
    }

    public String getResPackage() {
        return resPackage;
    }

    public void setResPackage(String resPackage) {
        this.resPackage = resPackage;
    }

    public void setResLocal(String local) {
        this.resLocal = local;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public long getGmt_modify() {
        return gmtModify;
    }

    public void setGmt_modify(long gmtModify) {
        this.gmtModify = gmtModify;
    }

    public String getResThumb() {
        return resThumb;
    }

    public void setResThumb(String resThumb) {
        this.resThumb = resThumb;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public int getBgmType() {
        return bgmType;
    }

    public void setBgmType(int bgmType) {
        this.bgmType = bgmType;
    }

    public int getAbType() {
        return abType;
    }

    public void setAbType(int abType) {
        this.abType = abType;
    }

    public String getAbKey() {
        return abKey;
    }

    public void setAbKey(String abKey) {
        this.abKey = abKey;
    }

    public int getMagicType() {
        return magicType;
    }

    public void setMagicType(int magicType) {
        this.magicType = magicType;
    }

    /**
     * A group scene is never a makeup sticker, even when beautyType is 1.
     */
    public boolean isMakeupSticker() {
        return beautyType == 1 && groupScene != 1;
    }

    public boolean isGroupScene() {
        return groupScene == 1;
    }

    public int getBeautyType() {
        return beautyType;
    }

    public void setBeautyType(int isMakeup) {
        this.beautyType = isMakeup;
    }

    public int getGroupScene() {
        return groupScene;
    }

    public void setGroupScene(int groupScene) {
        this.groupScene = groupScene;
    }

    public String getInnerFilterPath() {
        return mInnerFilterPath;
    }

    public void setInnerFilterPath(String mInnerFilterPath) {
        this.mInnerFilterPath = mInnerFilterPath;
    }

    public String getInnerFilterName() {
        return mInnerFilterName;
    }

    public void setInnerFilterName(String mInnerFilterName) {
        this.mInnerFilterName = mInnerFilterName;
    }

    public List<StickerInnerMakeup> getInnerMakeups() {
        return mInnerMakeups;
    }

    public void setInnerMakeups(List<StickerInnerMakeup> mInnerMakeups) {
        this.mInnerMakeups = mInnerMakeups;
    }

    /**
     * Leaves mParsed and the filter fields alone; it only resets strength and puts in a new, empty
     * makeup list.
     */
    public void setDefault() {
        setStrength(DEFAULT_MAKEUP);
        mInnerMakeups = new ArrayList<>();
    }

    public float getStrength() {
        return makeupStrength;
    }

    public void setStrength(float strength) {
        Logger.d(TAG, "Mod strength： " + strength);
        this.makeupStrength = strength;
    }


    public boolean isParsed() {
        return mParsed;
    }

    public void setParsed(boolean mParsed) {
        this.mParsed = mParsed;
    }

    /**
     * After this, the next getFilter or getMakeups call parses again; the list is cleared in
     * place, so any clone that shares it also sees it empty.
     */
    public void reset() {
        setParsed(false);
        setInnerFilterPath(null);
        setInnerFilterName(null);
        if (mInnerMakeups != null && mInnerMakeups.size() > 0) {
            mInnerMakeups.clear();
        }
    }

    /**
     * When config.json is missing or empty, mParsed stays false, so every call reads the file
     * again and returns whatever value mInnerFilterPath held before.
     */
    public String getFilter(Context context, String path) {
        Logger.d(TAG, "getFilter: mParsed=" + mParsed);
        if (mParsed) {
            return mInnerFilterPath;
        }
        long t = System.currentTimeMillis();
        parse(context, path);
        Logger.d(TAG, "Parse Filter elapse " + (System.currentTimeMillis() - t) + "ms.");
        return mInnerFilterPath;
    }

    /**
     * May return null when no makeup entry has been parsed and no list was ever set.
     */
    public List<StickerInnerMakeup> getMakeups(Context context, String path) {
        Logger.d(TAG, "Makeups: mParsed=" + mParsed);
        if (mParsed) {
            return mInnerMakeups;
        }
        long t = System.currentTimeMillis();
        parse(context, path);
        Logger.d(TAG, "Parse makeup elapse " + (System.currentTimeMillis() - t) + "ms.");
        return mInnerMakeups;
    }

    /**
     * Every path is built under the sticker folder: for path "p", scene "s" and filter "f", the
     * filter path becomes "p/s/f", its display name is the "default" key of "p/s/f/string.json",
     * and the makeup folder is built the same way from the "makeup" key.
     */
    public void parse(Context context, String path) {
        Logger.d(TAG, "Parse: " + path);
        String configJson = FileUtils.readTextFile(context, path + File.separator + CONFIG, true);
        try {
            if (TextUtils.isEmpty(configJson)) {
                return;
            }
            mParsed = true;

            JSONObject jsonObject = new JSONObject(configJson);
            mVersion = (float)jsonObject.optDouble("version");

            String name = jsonObject.optString("name");
            // The "name" value must itself be JSON object text with a "default" key; otherwise a
            // JSONException ends parsing here, and scene, filter and makeup are never read.
            JSONObject jsonName = new JSONObject(name);
            mLocalizedName = getLocalizedName(jsonName);
            mDefaultName = jsonName.getString("default");

            String scene = jsonObject.optString("scene");
            Logger.d(TAG, "scene:" + scene);
            if (!TextUtils.isEmpty(scene)) {
                mInnerScenePath = path + File.separator + scene;
            }

            String filterPackage = jsonObject.optString("filter");
            Logger.d(TAG, "Filter: " + filterPackage);
            if (!TextUtils.isEmpty(filterPackage)) {
                mInnerFilterPath = path + File.separator + scene + File.separator + filterPackage;
                String filterString = FileUtils.readTextFile(context, mInnerFilterPath + File.separator + "string.json", true);
                Logger.d(TAG, "makeupSticker's filter string.json = " + filterString);
                if (!TextUtils.isEmpty(filterString)) {
                    JSONObject jsonFilter = new JSONObject(filterString);
                    mInnerFilterName = jsonFilter.getString("default");
                }
            }

            String makeupPackage = jsonObject.optString("makeup");
            Logger.d(TAG, "Makeup: " + makeupPackage);
            if (!TextUtils.isEmpty(makeupPackage)) {
                String makeupPath = path + File.separator + scene + File.separator + makeupPackage;
                String makeupConfig = FileUtils.readTextFile(context, makeupPath + File.separator + "config.json", true);
                if (!TextUtils.isEmpty(makeupConfig)) {
                    // The makeup config.json is a JSON array; each entry needs type, ratio,
                    // encrypt and, unless the type is 4, res. A missing key throws and ends the
                    // loop, but entries added before it stay in the list.
                    JSONArray jsonMakeups = new JSONArray(makeupConfig);
                    for (int i = 0; i < jsonMakeups.length(); i++) {
                        JSONObject jsonMakeup = jsonMakeups.getJSONObject(i);
                        final StickerInnerMakeup innerMakeup = new StickerInnerMakeup();
                        // An unknown name gives type -1, and the entry is still added with its
                        // image stored under key -1.
                        int type = MakeupUtils.getMakeupType(jsonMakeup.getString("type"));
                        innerMakeup.setType(type);
                        innerMakeup.setPath(makeupPath);
                        innerMakeup.setRatio((float) jsonMakeup.getDouble("ratio"));
                        boolean encrypt = jsonMakeup.getInt("encrypt") != 0;
                        if (type == 4) {
                            // eye shadow carries up to three images: shadow (4), light (5) and lash (6)
                            String eyeshadow = jsonMakeup.optString("eyeshadow");
                            if (!TextUtils.isEmpty(eyeshadow)) {
                                // On API levels below 19, resolvePath may return the path of a
                                // cached copy instead of the path inside the makeup folder.
                                innerMakeup.setImagePath(4, MakeupUtils.resolvePath(context, makeupPath, eyeshadow, encrypt));
                            }
                            String eyelight = jsonMakeup.optString("eyelight");
                            if (!TextUtils.isEmpty(eyelight)) {
                                innerMakeup.setImagePath(5, MakeupUtils.resolvePath(context, makeupPath, eyelight, encrypt));
                            }
                            String eyelash = jsonMakeup.optString("eyelash");
                            if (!TextUtils.isEmpty(eyelash)) {
                                innerMakeup.setImagePath(6, MakeupUtils.resolvePath(context, makeupPath, eyelash, encrypt));
                            }
                        } else {
                            innerMakeup.setImagePath(type, MakeupUtils.resolvePath(context, makeupPath, jsonMakeup.getString("res"), encrypt));
                        }

                        // Entries are appended to any existing list, so calling parse directly
                        // twice without reset adds each makeup twice.
                        if (mInnerMakeups == null) {
                            mInnerMakeups = new ArrayList<>();
                        }
                        mInnerMakeups.add(innerMakeup);
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are logged and swallowed; mParsed is already true, so the partial
            // results stay in place.
            e.printStackTrace();
            Logger.d(TAG, "exception: " + e.getMessage());
        }
    }

    /**
     * 获取自己程序的语言环境json key
     * @param jsonName 贴纸名json
     * @return 贴纸根据语言环境的名字
     */
    private String getLocalizedName(JSONObject jsonName) throws JSONException {
        // Tries the language plus country key first, then the language alone: under en_US it looks
        // up "en_US", then "en", and returns null when neither is present.
        String locate = Locale.getDefault().getLanguage();
        String region = locate + "_" + Locale.getDefault().getCountry();
        if (jsonName.has(region)) {
            return jsonName.getString(region);
        } else if (jsonName.has(locate)) {
            return jsonName.getString(locate);
        }
        return null;
    }

    public String getResLocal() {
        return resLocal == null ? resPackage : resLocal;
    }

    public boolean isABTest() {
        return abType == Sticker.AB_TEST_STICKER;
    }

    @Override
    public int hashCode() {
        // Evaluates as (resId * 2) ^ 4, so resId 5 gives 10 ^ 4 = 14; it depends only on resId,
        // which keeps it consistent with equals.
        return resId * 2 ^ 4;
    }

    @Override
    public boolean equals(Object object) {
        // For null or a non-Sticker, Object.equals compares identity, so the result is false.
        if (object != null && object instanceof Sticker) {
            return this.getResId() == ((Sticker) object).getResId();
        } else
            return super.equals(object);
    }

    @Override
    public Sticker clone() {
        // getResLocal already falls back to resPackage, so the copy gets a non-null resLocal
        // whenever resPackage is set. time, mParsed and makeupStrength are not copied, and the
        // makeup list object is shared with the original.
        Sticker newSticker = new Sticker(this.getResId(), this.getResThumb(),
                this.getResPackage(), this.getIsNew(), this.getResLocal());
        newSticker.setLockType(this.getLockType());
        newSticker.setBgmType(this.getBgmType());
        newSticker.setMagicType(this.getMagicType());
        newSticker.setBeautyType(this.getBeautyType());
        newSticker.setGroupScene(this.getGroupScene());
        newSticker.setAbType(this.getAbType());
        newSticker.setAbKey(this.getAbKey());
        newSticker.setInnerFilterPath(this.getInnerFilterPath());
        newSticker.setInnerFilterName(this.getInnerFilterName());
        newSticker.setInnerMakeups(this.getInnerMakeups());
        newSticker.setGmt_modify(this.getGmt_modify());
        newSticker.setSceneId(this.getSceneId());
        return newSticker;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "res_package='" + resPackage + '\'' +
                ", res_local='" + resLocal + '\'' +
                ", res_id=" + resId +
                ", res_thumb='" + resThumb + '\'' +
                ", scene_id='" + sceneId + '\'' +
                ", time='" + time + '\'' +
                ", is_new=" + isNew +
                ", lock_type=" + lockType +
                ", bgm_type=" + bgmType +
                ", ab_type=" + abType +
                ", ab_key='" + abKey + '\'' +
                ", magic_type='" + magicType + '\'' +
                ", beautyType='" + beautyType + '\'' +
                '}';
    }

    public boolean isFakeSticker() {
        return resId == FAKE_STICKER_RES_ID;
    }

    public boolean isNeedLockSticker() {
        return lockType == LOCK_STICKER;
    }

    /**
     * A zero or null value in the JSON leaves the current field unchanged, so this cannot reset a
     * field to 0. Because getResLocal falls back to resPackage, JSON that has a package but no
     * local value also overwrites resLocal with that package.
     */
    public void checkAbTest(String localResFile) {
        Sticker sticker = JsonUtil.fromJson(localResFile, Sticker.class);
        if (sticker != null) {
            if (sticker.getResId() != 0)
                setResId(sticker.getResId());
            if (sticker.getResLocal() != null)
                setResLocal(sticker.getResLocal());
            if (sticker.getResPackage() != null)
                setResPackage(sticker.getResPackage());
            if (sticker.getResThumb() != null)
                setResThumb(sticker.getResThumb());
            if (sticker.getBgmType() != 0)
                setBgmType(sticker.getBgmType());
            if (sticker.getLockType() != 0)
                setLockType(sticker.getLockType());
            if (sticker.getIsNew() != 0)
                setIsNew(sticker.getIsNew());
        }
    }

    /**
     * Null or empty text, the literal "null", and "sticker/-1000.bundle" all count as no resource.
     */
    public static boolean isEmpty(String res){
        return TextUtils.isEmpty(res) || "null".equals(res) || "sticker/-1000.bundle".equals(res);
    }
}
