/*
 * Holds app-wide settings in one lazily created instance: screen and view sizes, region, VIP
 * state, a list of selected image Uris and many flags. Most getters and setters use the private
 * "config_pref" preferences file: each opens it on first use from appContext and caches it in
 * prefs, while writes go through SharedPrefsUtil.putValueInFile with the same file name.
 * appContext must be assigned before these calls, since most of them dereference it without a
 * check; getBooleanOrDefault instead falls back to its default. View height, cutout height, device
 * level and expiration date are also cached in fields and read from the file only while the field
 * still holds its sentinel.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;

import com.android.billingclient.api.Purchase;
import com.android.library.lanrovo.billinglib.BillingUtil;
import com.melnetor.util.ChannelChecker;
import com.melnetor.selfie.camera.listener.ConfigListener;
import com.melnetor.util.GlobalPrefs;
import com.melnetor.util.SharedPrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用配置信息管理（单例模式）
 */
public class AppConfig {
    /**
     * The single instance handed out by getInstance; it is created on the first call and not reset
     * here.
     */
    private static AppConfig mInstance;
    /**
     * Filled by addSelectedUri; getSelectedUris returns this same list object, so a caller that
     * modifies the result changes the shared selection.
     */
    private ArrayList<Uri> mSelectedUris = new ArrayList<>();
    /**
     * Plain public fields shared app-wide; only displayHeight and the listed initializers have
     * defaults other than zero or false.
     */
    public int
            viewWidth,
            viewHeight,
            screenWidth,
            screenHeight,
            displayHeight,
            displayWidth = 0,
            selectedIndex = 0;
    /**
     * hasFlash starts true; the other flags start false.
     */
    public boolean
            hasShownPromo,
            isInitialized,
            hasFlash = true,
            autoSaveEnabled,
            canExport,
            canShare,
            hasPurchasedVip,
            isTrial;
    /**
     * countryCode is taken from the default locale in the constructor; timeZoneId is not assigned
     * in this class.
     */
    public String countryCode, timeZoneId;
    /** Set when open save dialogs are to close as the app comes back to the front. */
    public boolean isDismissRequired;

    /**
     * Stays null until some caller assigns a listener.
     */
    public ConfigListener purchaseListener = null;
    /**
     * 获取单例实例
     * @return AppConfig实例
     */
    public static AppConfig getInstance() {
        // Lazy creation with no locking; the first caller builds the instance and later callers
        // reuse it.
        if (null == mInstance) {
            mInstance = new AppConfig();
        }
        return mInstance;
    }

    /**
     * Uses the country captured at construction, so a locale change after that is not seen unless
     * countryCode is reassigned; a null code gives false.
     */
    public boolean isTurkeyRegion() {
        if (countryCode == null) return false;
        return countryCode.equals("TR");
    }

    /**
     * Writes into the singleton through getInstance, which is this same object because the
     * constructor is private.
     */
    public void updateScreenSize(Activity activity) {
        Display display = activity.getWindowManager().
                getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AppConfig.getInstance().screenWidth = size.x;
        AppConfig.getInstance().screenHeight = size.y;
    }

    private AppConfig() {
        // 初始化时获取当前国家代码
        countryCode = Locale.getDefault().getCountry();
    }

    /**
     * Cache for getExpirationDate; null means not yet loaded from the file.
     */
    private String expirationDate = null;

    /**
     * prefs is initialised here only so that later reads can use it; the write itself goes through
     * SharedPrefsUtil with appContext and PREF_NAME.
     */
    public void putBoolean(String key, boolean value) {
            if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, key, value);
    }

    public void putLong(String key, long value) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, key, value);
    }

    public void putString(String key, String value) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, key, value);
    }
    /**
     * Reads straight from the cached prefs, so it sees values written through SharedPrefsUtil into
     * the same "config_pref" file.
     */
    public String getString2(String key, String defaultStr) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultStr);
    }
    /**
     * Returns the value before the increment: with no stored key the first call returns 0 and
     * stores 1, the next returns 1 and stores 2. apply() saves asynchronously.
     */
    public int getAndIncrementInt(String key){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int curr =  prefs.getInt(key,0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key,curr+1);
        edit.apply();
        return curr;
    }
    /**
     * The caller supplies the default, unlike getBoolean, which always defaults to true.
     */
    public int getInt(String key,int defVal){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defVal);
    }
    public long getLong(String key, long defVal) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defVal);
    }

    public void putInt(String key, int value) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, key, value);
    }

    /**
     *
     * 获取是否是镜像
     */
    public boolean isMirrorEnabled() {
        // The default is true, flipped to false when ChannelChecker reports a special channel; a
        // stored "set_mirror" value overrides either default.
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean defMirror = true;
        if(ChannelChecker.isSpecialChannel(appContext)){
            defMirror = !defMirror;
        }
        return prefs.getBoolean( KEY_MIRROR,defMirror);
    }

    /**
     *
     * 获取 快速自拍是否开启
     */
    public boolean isFastSelfieEnabled() {
        // The ChannelChecker result is not used, so a missing key gives false on every channel.
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean defFastSelfie = false;
        ChannelChecker.isSpecialChannel(appContext);
        return prefs.getBoolean( KEY_FAST_SELFIE, defFastSelfie);
    }

    /**
     * A missing key yields index 1, not 0.
     */
    public int getWatermarkIndex() {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_WATERMARK_INDEX, 1);
    }

    public void setWatermarkIndex(int index) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, KEY_WATERMARK_INDEX, index);
    }

    public void setBooleanPref(String prefName, boolean value) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, prefName, value);
    }

    /**
     * A missing key reads as true; use getBooleanOrDefault to choose another default.
     */
    public boolean getBoolean(String prefName){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return prefs.getBoolean(prefName,true);
    }
    /**
     * The only reader here that tolerates a null appContext: prefs is then left null and the given
     * default is returned unchanged.
     */
    public boolean getBooleanOrDefault(String prefName, boolean isTrue){
        if (null == prefs){
            if (null != appContext){
                prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
            }
        }
        if (null != prefs){
            return prefs.getBoolean(prefName,isTrue);
        }
        return isTrue;
    }

    public boolean isSaveOriginImage(){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SAVE_ORIGIN_IMAGE, false);
    }

    public boolean isSettingHomeOpen(){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SETTING_HOME_OPEN, true);
    }

    /**
     * Compares the installed versionCode with the stored one under key; for example, stored 0 and
     * installed 5 writes 5 and returns true, and the next call returns false. getVersionCode
     * reloads package info on each call.
     */
    public boolean updateStoredVersionCode(String key){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        boolean updated = false;
        int storedVersionCode = prefs.getInt(key,0);
        if(getVersionCode()!=storedVersionCode){
            updated = true;
            SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, key, getVersionCode());
        }
        return updated;
    }

    public boolean updateStoredVersionName(String key){
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        boolean updated = false;
        String storedVersionName = prefs.getString(key+"LikeApp","");
        String cutSub = "."+getVersionCode();
        String curr = versionName.replace(cutSub,"");
        if(!curr.equals(storedVersionName)){
            updated = true;
            SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, key + "LikeApp", curr);
        }
        return updated;
    }

    /**
     * Filled by loadPackageInfo; versionCode stays -1 and versionName stays null if the package
     * lookup fails.
     */
    private String versionName = null;
    private int versionCode = -1;
    public int getVersionCode(){
        loadPackageInfo();
        return versionCode;
    }
    /**
     * Defaults to true, so the first-cut prompt counts as pending until a false value is stored.
     */
    public boolean isFirstCutEditPending() {
        return getBooleanOrDefault(KEY_FIRST_CUT_EDIT, true);
    }

    public void setFirstCutEdge(boolean edge) {
        setBooleanPref(KEY_FIRST_CUT_EDIT, edge);
    }

    /**
     * Stores false under the first-edit key; nothing here reads that key back.
     */
    public void markFirstEditClicked() {
        setBooleanPref(KEY_FIRST_EDIT_CLICK, false);
    }
    public void setLastVersionCode(int curVcode) {
        putInt(LAST_VERSION_CODE, curVcode);
    }
    public int getLastVersionCode() {
        // Returns 0 when no code has been saved yet through setLastVersionCode.
        return getInt(LAST_VERSION_CODE, 0);
    }

    /**
     * Queries the PackageManager on every call; on NameNotFoundException the stack trace is
     * printed and the previous field values are kept.
     */
    private void loadPackageInfo(){
        PackageManager pm = appContext.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getDataVersion() {
        return 1;
    }

    private int exportQuality = 1;

    public void setExportQuality(int quality) {
        this.exportQuality = quality;
    }



    public void addSelectedUri(Uri uri) {
        this.mSelectedUris.add(uri);
    }

    public void clearSelectedUris() {
        this.mSelectedUris.clear();
    }

    public ArrayList<Uri> getSelectedUris() {
        return this.mSelectedUris;
    }

    /**
     * Adds to the stored rotation and wraps with %: stored 270 plus 180 gives 450 % 360 = 90.
     * Java's remainder keeps the sign, so 0 plus -90 stays -90. The key is the prefix plus the
     * camera index, such as "camera_rotate_degree_1".
     */
    public void addCameraRotation(int cameraIndex, float rotateDegree) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        float curRotate = getCameraRotation(cameraIndex);
        curRotate += rotateDegree;
        curRotate = curRotate % 360.0f;
        SharedPrefsUtil.putValueInFile(appContext, PREF_NAME, KEY_CAMERA_ROTATE_DEGREE_PREFIX + cameraIndex, curRotate);
    }

    /**
     * A camera with no stored rotation reads as 0 degrees.
     */
    public float getCameraRotation(int cameraIndex) {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(KEY_CAMERA_ROTATE_DEGREE_PREFIX + cameraIndex, 0.0f);
    }

    public boolean isRealtimeEffectEnabled() {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_REALTIMEEFFECT, true);
    }
    /**
     * Returns an empty string when no "path" has been stored.
     */
    public String getSavedPath() {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString("path", "");
    }

    /**
     * Returns 0 when no "from_type" has been stored.
     */
    public int getFromType() {
        if (null == prefs)
            prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("from_type", 0);
    }

    /**
     * Static, so it is shared by all code in the process and is not stored in the preferences
     * file.
     */
    public static String sTempPath = "";

    public static long sLastTapTime = 0l;

    /**
     * Captured once, when the singleton is built.
     */
    public final String language = Locale.getDefault().getLanguage();

    /**
     * Held only in memory, so a grant made through setVipGranted lasts only for this process.
     */
    private boolean vipGranted = false;

    /** The quick share buttons are offered unless the online switch "ss_share_options_switcher" is "0". */
    public boolean isShareOptionEnabled(Context context) {
        // Any value other than "0", including no value at all, counts as enabled; the context
        // argument is not used.
        return !"0".equals(com.cydelor.service.stub.StubEncryptor.getInstance().getString("ss_share_options_switcher"));
    }

    /**
     * True if any one of three sources is set: the stored VIP flag, the stored point-VIP flag, or
     * the in-memory grant.
     */
    public boolean isVip() {
        return getBooleanOrDefault( KEY_VIP_ADS, false) || isPointVip() || vipGranted;
    }
    public void setVipGranted(boolean vipGranted) {
        this.vipGranted = vipGranted;
    }

    public void setVipAds(boolean value) {
        setBooleanPref(KEY_VIP_ADS, value);
    }

    public boolean isPointVip() {
        return getBooleanOrDefault(KEY_POINT_VIP_ADS, false);
    }

    public List<Point> pointsList = new ArrayList<>();

    private boolean featureEnabled = true;

    private boolean vipAdsDisabled = false;

    /**
     * Changes only the in-memory field; nothing is written to preferences.
     */
    public void setAdsDisabled(boolean value) {
        vipAdsDisabled = value;
    }


    private final static String KEY_VIEW_HEIGHT = "view_height";
    private int cachedViewHeight = 0;
    /**
     * Updates the cache and the file together so that later reads agree.
     */
    public void setViewHeight(Context context, int viewHeight) {
        this.cachedViewHeight = viewHeight;
        SharedPrefsUtil.putValueInFile(context, PREF_NAME, KEY_VIEW_HEIGHT, viewHeight);
    }
    /**
     * 0 marks the cache as empty, so a stored height of 0 is read from the file again on every
     * call.
     */
    public int getViewHeight(Context context) {
        if (this.cachedViewHeight == 0) {
            this.cachedViewHeight = (int) SharedPrefsUtil.getValueFromFile(context, PREF_NAME, KEY_VIEW_HEIGHT, 0);
        }
        return this.cachedViewHeight;
    }

    private final static String KEY_VIEW_CUTOUTHEIGHT = "view_cutout_height";
    private int viewCutoutHeight = 0;
    public void setViewCutoutHeight(Context context, int height) {
        this.viewCutoutHeight = height;
        SharedPrefsUtil.putValueInFile(context, PREF_NAME, KEY_VIEW_CUTOUTHEIGHT, height);
    }
    public int getViewCutoutHeight(Context context) {
        if (this.viewCutoutHeight == 0) {
            this.viewCutoutHeight = (int) SharedPrefsUtil.getValueFromFile(context, PREF_NAME, KEY_VIEW_CUTOUTHEIGHT, 0);
        }
        return this.viewCutoutHeight;
    }

    private final static String KEY_DEVICE_LEVEL = "device_level";
    /**
     * Integer.MIN_VALUE marks "not loaded", so a stored level of 0 is cached after one read,
     * unlike the view heights.
     */
    private int deviceLevel = Integer.MIN_VALUE;
    public void setDeviceLevel(Context context, int level) {
        this.deviceLevel = level;
        SharedPrefsUtil.putValueInFile(context, PREF_NAME, KEY_DEVICE_LEVEL, level);
    }
    /**
     * A missing key loads as 0, which counts as not high-end; only levels above 0 return true.
     */
    public boolean isHighEndDevice(Context context) {
        if (this.deviceLevel == Integer.MIN_VALUE) {
            this.deviceLevel = (int) SharedPrefsUtil.getValueFromFile(context, PREF_NAME, KEY_DEVICE_LEVEL, 0);
        }
        return this.deviceLevel > 0;
    }

    /**
     * 根据购买的商品计算并保存会员到期日期
     */
    public void updateExpirationDate(Purchase purchase) {
        // A null purchase changes nothing. amount starts at 6 months, kept by the two six-month
        // ids. Unknown ids set amount to 0, so the stored date equals the purchase day.
        if (purchase != null) {
            String productId = BillingUtil.getProductId(purchase);
            int amount = 6;
            int calendarField = Calendar.MONTH;
            switch (productId) {
                case "vip_month_3":
                case "remove_ads_3_months":
                    amount = 3;
                    break;
                case "vip_month":
                case "remove_ads_1_month":
                    amount = 1;
                    break;
                case "vip_1_week":
                    amount = 1;
                    calendarField = Calendar.WEEK_OF_YEAR;
                    break;
                case "remove_ads_year":
                case "vip_month_12":
                    amount = 12;
                    break;
                case "1000d":
                    amount = 999;
                    break;
                case "vip_month_6_399":
                case "vip_month_6_new":
                    break;
                default:
                    amount = 0;
                    break;
            }
            Date purchaseDate = new Date(purchase.getPurchaseTime());
            // Locale.US keeps the yyyy-MM-dd digits the same whatever the device language.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            // 999 marks the permanent product: a fixed text is stored instead of a computed date,
            // and vip_length is saved as 999.
            if (amount == 999) {
                expirationDate = "\u6c38\u4e45\u4f7f\u7528";
            } else {
                // For other ids, adds amount units of calendarField to the purchase time in the
                // default time zone; for example, "vip_month_3" adds 3 months and "vip_1_week"
                // adds 1 week.
                calendar.setTime(purchaseDate);
                calendar.add(calendarField, amount);
                expirationDate = format.format(calendar.getTime());
            }
            // The key "expriation_date" must match the one read in getExpirationDate.
            SharedPreferences.Editor editor = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("expriation_date", expirationDate);
            editor.putInt("vip_length", amount);
            editor.apply();
        }
    }

    /**
     * Loads the file value only while the cache is null; it returns an empty string if nothing was
     * ever stored.
     */
    public String getExpirationDate() {
        if (expirationDate == null) {
            expirationDate = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("expriation_date", "");
        }
        return expirationDate;
    }

    private final static String KEY_MIRROR = "set_mirror";
    private final static String KEY_FAST_SELFIE = "set_fastselfie";
    private final static String KEY_SETTING_HOME_OPEN = "setting_home_open";//设置里隐藏功能开关
    private final static String KEY_SAVE_ORIGIN_IMAGE = "save_origin_image";
    private final static String KEY_WATERMARK_INDEX = "watermark_index";

    private final static String KEY_REALTIMEEFFECT = "set_realtimeeffect";
    private final static String KEY_CAMERA_ROTATE_DEGREE_PREFIX = "camera_rotate_degree_";

    private final static String KEY_VIP_ADS = "sp_key_vip_ads";
    private final static String KEY_POINT_VIP_ADS = "sp_key_point_vip_ads";

    private final static String KEY_FIRST_CUT_EDIT = "sp_key_first_cut_edit";
    private final static String KEY_FIRST_EDIT_CLICK = "sp_key_first_edit_click";
    private final static String LAST_VERSION_CODE = "sp_key_last_version_code";

    private final static String KEY_GALLERY_GUIDE = "sp_key_gallery_guide";

    /**
     * The file name shared by every preference read and write in this class, except the home-guide
     * flag.
     */
    private final static String PREF_NAME = "config_pref";

    public boolean shouldShowGalleryGuide() {
        return getBooleanOrDefault(KEY_GALLERY_GUIDE, true);
    }

    public void setGalleryGuide(boolean galleryGuide) {
        setBooleanPref(KEY_GALLERY_GUIDE, galleryGuide);
    }

    // 获得国家编码
    public String getCountryCode() {
        return countryCode;
    }

    private static final String HOME_GUIDE_SHOW_KEY = "sp_key_home_guide_shown";
    /**
     * Stored through GlobalPrefs rather than config_pref; the result is cast to Boolean, with
     * false when unset.
     */
    public static boolean isHomeGuideShown() {
        return (Boolean)GlobalPrefs.getObject(HOME_GUIDE_SHOW_KEY, false);
    }
    public static void markHomeGuideShown() {
        GlobalPrefs.putObject(HOME_GUIDE_SHOW_KEY, true);
    }

    public static String getRespurchaseKey(){
        return "sp_key_respurchasedlg180415";
    }

    /**
     * Must be set before most methods run, because they use it without a null check.
     */
    public Context appContext = null;
    /**
     * Opened lazily by the first method that needs it and reused afterwards.
     */
    private SharedPreferences prefs = null;
}
