/*
 * Holds app-wide settings as a lazily created singleton: some as public fields kept only in
 * memory, most in the "config_pref" shared preferences file. Callers must assign the public
 * context field before any preference method, since each opens the file from it on first use and
 * caches the handle in prefs; only getBooleanOr copes with a missing context. Writes go through
 * SharedPrefsUtil.putValueInFile while reads use prefs directly, both on the same file name.
 * Version helpers reread
 * package info on every call, and savePurchase turns a billing SKU into a stored expiration date.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.melnetor.util.ChannelChecker;
import com.melnetor.util.ChannelInfo;
import android.location.LocationManager;
import com.melnetor.util.SharedPrefsUtil;
import com.cydelor.ad.AdManager;
import com.android.billingclient.api.Purchase;
import com.android.library.lanrovo.billinglib.BillingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppPrefs {

	public static String cachedValue;

	public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	public Bitmap bitmap;

	private ArrayList<Uri> imageUris = new ArrayList<Uri>();
	public boolean flagC = false;
	public int cameraMode = 0;
	public int selectedIndex = 0;
	public boolean flagF = false;
	public boolean flagG = false;
	public LocationManager locationManager = null;
	public int photoWidth;
	public int photoHeight;
	public int photoCount;
	private int viewHeight;

	/**
	 * Created by the first getInstance call without locking, so that first call should come from a
	 * single thread.
	 */
	private static AppPrefs instance = null;

	private String expirationDate = null;

	public Context context = null;
	private SharedPreferences prefs = null;
	private String versionName = null;
	private int versionCode = -1;
	private int cameraModeValue = 1;

	public int cameraFacing = 1;
	public String countryCode = null;
	/**
	 * Read once when the singleton is built, as countryCode is in the constructor; later locale
	 * changes are not picked up.
	 */
	public final String language = Locale.getDefault().getLanguage();
	public String languageCode = null;
	public boolean flagR = true;
	public boolean flagS = false;
	private boolean flagE = true;
	public boolean flagT = false;
	public boolean flagU = false;
	public boolean flagV = false;
	private boolean pendingRefresh = false;

	private AppPrefs() {
		super();
		countryCode = Locale.getDefault().getCountry();
	}

	public static AppPrefs getInstance() {
		if (AppPrefs.instance == null) {
			AppPrefs.instance = new AppPrefs();
		}
		return AppPrefs.instance;
	}

	public boolean isTurkeyRegion() {
		// A locale with no country gives false.
		return countryCode == null ? false : countryCode.equals("TR");
	}

	public void putBoolean(String key, boolean value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref", key, value);
	}

	public void putLong(String key, long value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref", key, value);
	}

	public void putString(String key, String value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref", key, value);
	}

	public String getString(String key, String defu) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getString(key, defu);
	}

	/**
	 * Returns the stored counter for the key and stores it incremented by one.
	 */
	public int getAndIncrementInt(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}

		// A missing key reads as 0, so the first call returns 0 and stores 1; apply writes in the
		// background.
		int value = prefs.getInt(key, 0);
		int newValue = value + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, newValue);
		editor.apply();

		if (value == 0) {
			return value;
		}

		return value;
	}

	public int getInt(String key, int defvalue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getInt(key, defvalue);
	}

	public long getLong(String key, long defvalue) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getLong(key, defvalue);
	}

	public boolean getBoolean(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// A missing key gives true here, as in getFlag; getBooleanOr takes any other default.
		return prefs.getBoolean(key, true);
	}

	public void putInt(String key, int value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(this.context, "config_pref", key, value);
	}

	public boolean isMirrorEnabled() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// Until the user sets it, the default is the inverse of the camera feature check.
		boolean defValue = !ChannelChecker.isSpecialChannel(context);
		return prefs.getBoolean("set_mirror", defValue);
	}

	public boolean isFastSelfie() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		ChannelChecker.isSpecialChannel(context);
		boolean defValue = false;
		return prefs.getBoolean("set_fastselfie", defValue);
	}

	/**
	 * Returns the stored watermark index, defaulting to the first one.
	 */
	public int getWatermarkIndex() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// A missing key yields 1.
		return prefs.getInt("watermark_index", 1);
	}

	public void setWatermarkIndex(int index) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref",
				"watermark_index", index);
	}

	public void storeBoolean(String key, boolean value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref", key, value);
	}

	public boolean getFlag(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getBoolean(key, true);
	}

	public boolean getBooleanOr(String key, boolean def) {
		// Returns def instead of failing when no context has been assigned yet.
		if (prefs == null && context != null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}

		if (prefs != null) {
			return prefs.getBoolean(key, def);
		}

		return def;
	}

	public void setMakeupItemIndex(String value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref",
				"makeup_item_index_pre", value);
	}

	public String getMakeupItemIndex() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getString("makeup_item_index_pre", "");
	}

	public boolean isSaveOriginImage() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getBoolean("save_origin_image", false);
	}

	public boolean isSettingHomeOpen() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getBoolean("setting_home_open", true);
	}

	/**
	 * Stores the current version code under the key and reports whether it changed.
	 */
	public boolean updateVersionCode(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}

		// A missing key reads as 0, so the first call on a fresh install reports a change and
		// stores the current code.
		int version = prefs.getInt(key, 0);
		boolean update = false;

		if (getVersionCode() != version) {
			update = true;
			SharedPrefsUtil.putValueInFile(context, "config_pref", key, getVersionCode());
		}

		return update;
	}

	/**
	 * Stores the version name without its version-code suffix and reports whether it changed.
	 */
	public boolean updateVersionName(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}

		String likeValue = prefs.getString(key + "LikeApp", "");

		// getVersionCode must run here before versionName is used, because it is the call that
		// loads versionName.
		String suffixStr = "." + getVersionCode();

		String currentAppVersion = versionName.replace(suffixStr, "");

		boolean update = false;

		if (!currentAppVersion.equals(likeValue)) {
			update = true;
			SharedPrefsUtil.putValueInFile(context, "config_pref", key + "LikeApp",
					currentAppVersion);
		}

		return update;
	}

	public boolean isFilterNewVersionChanged(String key) {
		if (key != "filter_new") {
			return false;
		}
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// Only compares and stores nothing; saveVersionCode records the current code once the
		// change is handled.
		int version = prefs.getInt(key, 0);
		boolean update = false;
		if (getVersionCode() != version) {
			update = true;
		}
		return update;
	}

	public void saveVersionCode(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref", key, getVersionCode());
	}

	public int getVersionCode() {
		// Queries the package manager each time; a failed lookup keeps the previous values, -1 and
		// null before any success.
		loadPackageInfo();
		return versionCode;
	}

	private void loadPackageInfo() {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			this.versionCode = pInfo.versionCode;
			this.versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void setCameraMode(int mode) {
		this.cameraModeValue = mode;
	}

	public void addUri(Uri uri) {
		imageUris.add(uri);
	}

	public void clearUris() {
		imageUris.clear();
	}

	/**
	 * Returns the list itself, so changes by the caller change the stored list.
	 */
	public ArrayList<Uri> getUris() {
		return imageUris;
	}

	public void setCameraRotateDegree(int cameraId, float degree) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// Adds to the stored angle: 270 stored plus 180 gives 450 % 360 = 90; a negative sum keeps
		// its sign, as Java's % does.
		float newDegree = (degree + getCameraRotateDegree(cameraId)) % 360;
		SharedPrefsUtil.putValueInFile(context, "config_pref", "camera_rotate_degree_"
				+ cameraId, newDegree);
	}

	public float getCameraRotateDegree(int cameraId) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getFloat("camera_rotate_degree_" + cameraId,
				0.0f);
	}

	public boolean isRealtimeEffect() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getBoolean("set_realtimeeffect", true);
	}

	public String getPath() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getString("path", "");
	}

	public boolean isVoteAnimationNew() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getBoolean("vote_animation_new", true);
	}

	public int getFromType() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		return prefs.getInt("from_type", 0);
	}
	
	public boolean isCameraTopMore() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		boolean defValue = !ChannelChecker.isSpecialChannel(context);
		return prefs.getBoolean("camera_top_more", defValue);
	}

	public void markMainAd(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPrefsUtil.putValueInFile(context, "config_pref", key + "_MAINAD", true);
	}

	public void initAds(Activity context, boolean isVip) {
		// The context parameter shadows the context field, which this method leaves unchanged.
		AdManager.getInstance().setAppId(9, "ca-app-pub-0000000000000000~0000000000");
		AdManager.getInstance().setChannel(ChannelInfo.getInstance(context.getApplicationContext()).getChannel());
		AdManager.getInstance().init(context.getApplication());
		AdManager.getInstance().setVip(isVip);
	}

	private static final String PREF_KEY_VIP_ADS = "sp_key_vip_ads";

	public boolean isVip() {
		// True when either the VIP ads flag or the point VIP flag is stored as true; both default
		// to false.
		return getBooleanOr(PREF_KEY_VIP_ADS, false) || isPointVipAds();
	}

	public void setVipAds(boolean vip) {
		storeBoolean(PREF_KEY_VIP_ADS, vip);
	}

	private static final String PREF_KEY_POINT_VIP_ADS = "sp_key_point_vip_ads";
	public boolean isPointVipAds() {
		return getBooleanOr(PREF_KEY_POINT_VIP_ADS, false);
	}

	public void setPointVipAds(boolean vip) {
		storeBoolean(PREF_KEY_POINT_VIP_ADS, vip);
	}

	private static final String SP_KEY_LOGIC_IN_APP_TIME = "sp_key_logic_in_app_time_";
	public int getLogicInAppTime() {
		// The key carries the version code, for example "sp_key_logic_in_app_time_45", so the
		// value starts again at 0 after an update.
		return getInt(SP_KEY_LOGIC_IN_APP_TIME + getVersionCode(), 0);
	}

	public void setLogicInAppTime(int vip) {
		putInt(SP_KEY_LOGIC_IN_APP_TIME + getVersionCode(), vip);
	}

	public void setPendingRefresh(boolean b) {
		pendingRefresh = b;
	}

	public boolean consumePendingRefresh() {
		boolean b = pendingRefresh;
		// Clearing on read means only the first call after setPendingRefresh(true) sees true; the
		// flag lives only in memory.
		pendingRefresh = false;
		return b;
	}

	public void setViewHeight(Context context, int viewHeight) {
		this.viewHeight = viewHeight;
		SharedPrefsUtil.putValueInFile(context, "config_pref", "view_height", viewHeight);
	}

	public int getViewHeight(Context context) {
		// 0 also means not loaded, so a stored height of 0 is reread from preferences on every
		// call.
		if (viewHeight == 0) {
			viewHeight = (Integer) SharedPrefsUtil.getValueFromFile(context, "config_pref", "view_height", 0);
		}

		return viewHeight;
	}

	/**
	 * Derives the subscription length from the purchased SKU and stores the expiration date.
	 */
	public void savePurchase(Purchase purchase) {
		if (purchase != null) {
			String rawData = BillingUtil.getProductId(purchase);

			int monthLength = 0;
			// An SKU not listed leaves monthLength at 0, so the expiration date equals the
			// purchase day.
			switch (rawData) {
				case "vip_month":
					monthLength = 1;
					break;
				case "vip_month_3":
					monthLength = 3;
					break;
				case "vip_month_6_399":
					monthLength = 6;
					break;
				case "vip_month_12":
					monthLength = 12;
					break;
				case "1000d":
					monthLength = 999;
					break;
				case "vip_month_6_new":
					monthLength = 6;
					break;
				case "remove_ads_year":
					monthLength = 12;
					break;
				case "remove_ads_3_months":
					monthLength = 3;
					break;
				case "remove_ads_1_month":
					monthLength = 1;
					break;
			}

			Date d = new Date(purchase.getPurchaseTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();

			// 999 marks the unlimited SKU, which stores a fixed text instead of a formatted date.
			if (monthLength == 999) {
				expirationDate = "永久使用";

			} else {
				c.setTime(d);
				// Calendar clamps to the month's last day, so a purchase on the 31st plus one
				// month into a 30-day month lands on the 30th.
				c.add(Calendar.MONTH, monthLength);
				expirationDate = sdf.format(c.getTime());
			}

			SharedPreferences.Editor editor = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE).edit();
			// getExpirationDate reads this exact key name, so the two must stay in step.
			editor.putString("expriation_date", expirationDate);
			editor.putInt("vip_length", monthLength);
			editor.apply();
		}
	}

	public String getExpirationDate() {
		// Cached after the first read; an empty string comes back when no purchase was ever saved.
		if (expirationDate == null) {
			SharedPreferences sp = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
			expirationDate = sp.getString("expriation_date", "");
		}
		return expirationDate;
	}

	private static final String SP_KEY_FIRST_CUT_EDIT = "sp_key_first_cut_edit";
	public boolean isFirstCutEdit() {
		// Defaults to true until setFirstCutEdit stores another value.
		return getBooleanOr(SP_KEY_FIRST_CUT_EDIT, true);
	}

	public void setFirstCutEdit(boolean editComplete) {
		storeBoolean(SP_KEY_FIRST_CUT_EDIT, editComplete);
	}

	private static final String SP_KEY_FIRST_SETTING = "sp_key_first_setting";

	public boolean isFirstSetting() {
		return getBooleanOr(SP_KEY_FIRST_SETTING, true);
	}

	public static String getRespurchaseKey() {
		return "sp_key_respurchasedlg180415";
	}

}
