/*
 * Process-wide singleton that holds screen and bar sizes measured in init, app tags set through
 * chained setters, an optional image loader, and flags and version stamps kept in the private
 * "config_pref" preferences. init must run before any preference method except getBooleanOr,
 * because each of the others opens the preferences lazily from the stored context. Several checks
 * compare a stored int with the current app version code, which tells them whether the app has
 * been updated since a key was last recorded.
 */
package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.lanrovo.renderlite.ResProvider;
import com.cydelor.advanceditor.editbase.util.DensityUtil;
import com.cydelor.advanceditor.editbase.util.EditUtilInitializer;
import com.cydelor.advanceditor.editbase.util.SharedPrefUtil;
import com.cydelor.advanceditor.editbase.util.SystemBarUtil;
import com.melnetor.util.ScreenFocusHelper;

import java.util.Locale;

/**
 * 
 * 编辑配置单例
 * 
 */
public class EditConfig {

	/**
	 * Created on the first getInstance call, without locking; it keeps whatever context init last
	 * received.
	 */
	private static EditConfig instance = null;
	public Context context = null;
	public int screenWidth = 0;
	public int screenHeight = 0;
	/**
	 * init sets this to the same measured height as screenHeight.
	 */
	public int screenHeightAlt = 0;

	private SharedPreferences prefs = null;

	private String versionName = null;
	private int versionCode = -1;

    public int scaleFactor = 1;

    private String appTag = "";
    private String appChannel = "";

    private int bottomBarHeight = 0;
    private int topBarHeight = 0;
    private int statusBarHeight = 0;
    private int navBarHeight = 0;

    private int editAreaHeight = 0;
    private boolean enabled = true;
    private boolean debug = false;

	private ImageLoader imageLoader;

	public static EditConfig getInstance() {
		if (instance == null) {
			instance = new EditConfig();
		}
		return instance;
	}

	private EditConfig() {
	}

	@SuppressWarnings("unused")
	public EditConfig init(Context context) {
		this.context = context;
		// The point's x and y are the screen width and height in pixels.
		android.graphics.Point screenManager = EditUtilInitializer.getScreenSize(context);
		this.screenWidth = screenManager.x;
		this.screenHeight = screenManager.y;
        this.screenHeightAlt = screenManager.y;
        // getInstance returns this same object, so this passes the context stored just above.
        EditUtilInitializer.init(getInstance().context);

        // The bar heights are fixed dp values converted to pixels for this context's display.
        this.bottomBarHeight = DensityUtil.dpToPx(context, 158.0f);
        this.topBarHeight = DensityUtil.dpToPx(context, 49.0f);
        // Read from the platform status bar dimension; getEditAreaHeight subtracts this value.
        this.statusBarHeight = ScreenFocusHelper.getStatusBarHeight(context);
        this.navBarHeight = SystemBarUtil.getNavBarHeight(context);

        ResProvider.setContext(context);
        return this;
    }

    public int getBottomBarHeight() {
        return bottomBarHeight;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    @SuppressWarnings("unused")
    public int getNavBarHeight() {
        return navBarHeight;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EditConfig setEnabled(boolean value) {
        enabled = value;
        return this;
    }

    public int getEditAreaHeight() {
        // Zero or less means no height was set, so a default is derived; e.g. screenHeight 1920,
        // statusBarHeight 72 and bottomBarHeight 474 give 1920 - 72 - 474 = 1374.
        if (editAreaHeight <= 0) {
            return screenHeight - statusBarHeight - bottomBarHeight;
        }
        return editAreaHeight;
    }

    public void setEditAreaHeight(int height) {
        editAreaHeight = height;
    }

    public void setNewIconShown(String nameEN, boolean cuted) {
		// Opened lazily on first use; if init has not set context, this call throws
		// NullPointerException.
		if (prefs == null)
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The name is appended to the key, so each name keeps its own flag.
		editor.putBoolean("new_icon_num" + nameEN, cuted);
		editor.apply();
	}

	public boolean isNewIconShown(String nameEN) {
		if (prefs == null)
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		return prefs.getBoolean("new_icon_num" + nameEN, false);
	}

	/**
	 * One-shot flag: a key never written reads as true, and that first read writes false. So it
	 * returns true once per key until the stored value is reset.
	 */
	public boolean consumeFlag(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		boolean flag = prefs.getBoolean(key, true);
		if (flag) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, false);
			editor.apply();
		}
		return flag;
	}

	public int getVersionCode() {
		// Asks the package manager on every call. If the lookup fails, the previously cached value
		// is returned, which is -1 before any successful lookup.
		loadPackageInfo();
		return versionCode;
	}

	private void loadPackageInfo() {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isEditModeChanged(int editMode) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		String key = "editor_edit_mode_new_" + editMode;
		// A mode never recorded reads 0, which differs from a positive version code, so it counts
		// as changed until recordEditMode stores the current code.
		int lastRecordVersionCode = prefs.getInt(key, 0);
		return getVersionCode() != lastRecordVersionCode;
	}

	public void recordEditMode(int editMode) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		String key = "editor_edit_mode_new_" + editMode;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, getVersionCode());
		editor.apply();
	}

	public boolean isIntChanged(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// The same version-stamp check as isEditModeChanged, but with the caller's key used as is.
		int lastRecordVersionCode = prefs.getInt(key, 0);
		return getVersionCode() != lastRecordVersionCode;
	}

	public void saveVersionForKey(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, getVersionCode());
		editor.apply();
	}

	public boolean getFlag(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// A missing key reads as true here, unlike isNewIconShown, which defaults to false.
		return prefs.getBoolean(key, true);
	}

	public void setBoolean(String key ,boolean value){
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref",
                    Context.MODE_PRIVATE);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

	public boolean initVersionIfAbsent(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref",
					Context.MODE_PRIVATE);
		}
		// -1 marks an absent key. The first call stores the current version code and returns true,
		// and later calls for that key return false.
		boolean isAbsent = prefs.getInt(key, -1) == -1;
		if (isAbsent) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(key, getVersionCode());
			edit.apply();
		}
		return isAbsent;
	}

	public String getAppChannel() {
		return appChannel;
	}

	/** The app's package name, which the shop requests send as packageName. */
	public EditConfig setPackageName(String packageName) {
		appChannel = packageName;
		return this;
	}

	public EditConfig setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public String getAppTag() {
		return appTag;
	}

	public EditConfig setAppTag(String tag) {
		appTag = tag;
		return this;
	}

	public EditConfig setImageLoader(ImageLoader loader) {
		this.imageLoader = loader;
		return this;
	}

	public void loadImage(Context context, String url, ImageView img, ImageLoader.LoadOptions opts) {
		if (this.imageLoader == null) {
			// A loader must first be registered with setImageLoader; without one this throws, with
			// no default loader to fall back on.
			throw new RuntimeException("An ImageLoader Interface must be registered to load images !");
		}
		this.imageLoader.load(context, url, img, opts);
	}

	@SuppressWarnings("unused")
	public boolean getBooleanOr(String key, boolean defVal) {
		// The only preference reader that tolerates a missing context: it returns defVal instead
		// of throwing.
		if (this.prefs == null && this.context != null) {
			this.prefs = this.context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		if (this.prefs != null) {
			return prefs.getBoolean(key, defVal);
		}
		return defVal;
	}

	public boolean isVip() {
		// Either of the two stored flags makes the user count as VIP; both default to false.
		return getBooleanOr("sp_key_vip_ads", false) || isPointVip();
	}

	private boolean isPointVip() {
		return getBooleanOr("sp_key_point_vip_ads", false);
	}

	@SuppressWarnings("unused")
	public String getString(String key, String defVal) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return prefs.getString(key, defVal);
	}

	@SuppressWarnings("unused")
	public int getDefaultLayoutType() {
		return 1;
	}

	@SuppressWarnings("unused")
	public void setMakeupItemIndex(String indexPre) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		// The value is written through SharedPrefUtil into the same "config_pref" file, not
		// through prefs.
		SharedPrefUtil.putValueInPrefs(context, "config_pref", "makeup_item_index_pre", indexPre);
	}

	/**
	 * 分组
	 */
	@SuppressWarnings("unused")
	public int getFilterGroupPosition() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		// -1 means no group position has been stored; getFilterItemPosition uses the same default.
		return prefs.getInt("res_download_filter_select_group_position", -1);
	}

	/**
	 * item
	 */
	@SuppressWarnings("unused")
	public int getFilterItemPosition() {
		if (prefs == null) {
			prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
		}
		return prefs.getInt("res_download_filter_select_item_position", -1);
	}

	@SuppressWarnings("unused")
	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

}
