/*
 * Represents a sticker package folder, on disk or in assets, that holds a config.json with a
 * display name and a list of stamp subfolders. An optional url file gives one web address per
 * stamp, one per line. loadConfig builds the Stamp list lazily for getName, getStamps, getStampUrl
 * and isLocalStampsInvalid, and reload forces it to run again. Shop flags come from an attached
 * ResourceInfo and fall back to false or 0 when none is set.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.crypto.FileInputSource;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampCategory extends FileInputSource {
	private static final String LIST_FILE = "config.json";
	public static final String SP_STAMP_DETAIL_KEY = "stamp_detail_update";

	protected ArrayList<Stamp> mStampList = null;
	protected String mName = null;
	private boolean isYunStamp = false;
    public static final String URL_LIST_FILE = "url";

    private ResourceInfo mShopResourcePackageV2 = null;
    private String mTipsImageUrl;
    private String mThumbNetUrl;
    private String mPackageNetUrl;
    private int mResId;

    /**
     * Filled once from the url file, where line i belongs to the i-th stamp in mStampList; reload
     * does not clear it.
     */
    private List<String> mStampUrlList = new ArrayList<>();

	public StampCategory(Context context, String root) {
		super(context, root);
	}

	public boolean isYunStamp() {
		return isYunStamp;
	}

	public void setYunStamp(boolean yunStamp) {
		isYunStamp = yunStamp;
	}

    public void setShopResourcePackageV2(ResourceInfo shopResourcePackage){
        this.mShopResourcePackageV2 = shopResourcePackage;
    }

    public ResourceInfo getShopResourcePackageV2(){
        return this.mShopResourcePackageV2;
    }

    public boolean isRecommended(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isRecommended();
    }

    public boolean isNewTag(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isNewTag();
    }

    public boolean isHotTag(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isHotTag();
    }

    public boolean isResourceLocked(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceLocked();
    }

    public boolean isResourceConsumption(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceConsumption();
    }

    public boolean isResourceVideo(){
        return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceVideo();
    }

    public int getShopType(){
        return mShopResourcePackageV2 == null ? 0 : mShopResourcePackageV2.getShoptype();
    }

	protected synchronized void loadConfig() {
		// Work is skipped only when a non-empty list exists, so a package whose config failed to
		// parse is read again on every call.
		if(mStampList != null && mStampList.size() > 0){
			return;
		}

		LogUtil.startTimer("loadConfig");

		String content = loadUnEncryptString(LIST_FILE);
		// Created before parsing, so after a failure callers get an empty list rather than null;
		// stamps added before an error in the array are kept.
		mStampList = new ArrayList<Stamp>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			String name = jsonObject.getString("name");
			mName = decodeName(name);
			JSONArray list = jsonObject.getJSONArray("list");
			int len = list.length();
			for (int i = 0; i < len; i++) {
				String stamp = list.getString(i);
				// Each entry is a subfolder name: root "stamps/times" with entry "a" gives a Stamp
				// rooted at "stamps/times/a".
				Stamp wm = new Stamp(mContext, mRoot + "/" + stamp);
				mStampList.add(wm);
			}
		} catch (Exception e) {
		}

		LogUtil.stopTimer("loadConfig");
	}

	protected String decodeName(String name) {
		return name;
	}

	public String getName() {
		loadConfig();
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public ArrayList<Stamp> getStamps() {
		loadConfig();
		return mStampList;
	}

    public String getmTipsImageUrl() {
        return mTipsImageUrl;
    }

    public void setmTipsImageUrl(String mTipsImageUrl) {
        this.mTipsImageUrl = mTipsImageUrl;
    }

    public String getThumbNetUrl() {
        return mThumbNetUrl;
    }

    public void setThumbNetUrl(String mThumbNetUrl) {
        this.mThumbNetUrl = mThumbNetUrl;
    }

    public String getPackageNetUrl() {
        return mPackageNetUrl;
    }

    public void setPackageNetUrl(String mPackageNetUrl) {
        this.mPackageNetUrl = mPackageNetUrl;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int mResId) {
        this.mResId = mResId;
    }

    public void reload(){
		// Clearing the list defeats the non-empty check, so loadConfig reads config.json again.
		mStampList = null;
		loadConfig();
	}

	@Override
	public Bitmap getThumbnail() {
		Bitmap bitmap = null;
		try {
			// An exception from the inherited loader, like a null result, falls back to decoding
			// thumb.png straight from disk.
			bitmap = super.getThumbnail();
		}catch (Exception e){

		}
		if(bitmap == null){
			bitmap = createUnEncryptThumb();
		}
		return bitmap;
	}

	protected Bitmap createUnEncryptThumb(){
		String path = mRoot + "/" + "thumb.png";
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = true;
			opts.inDensity = 320;
			opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
		} catch (Exception e) {
		} finally {
			CommonUtil.closeSilently(is);
		}
		return bitmap;
	}

	protected String loadUnEncryptString(String path) {
		// The relative name is joined to mRoot: "config.json" under root "stamps/emojis" becomes
		// "stamps/emojis/config.json".
		path = mRoot + "/" + path;
		StringBuilder sb = null;
		String result = null;
		InputStream is = null;
		InputStreamReader isr = null;
		try {
            // An absolute path is tried as a file first; a relative path, or an absolute one whose
            // file is missing, is then opened from the assets.
            if(path.startsWith("/")){
                try {
                    is = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

			if(is == null){
				try {
					is = mContext.getAssets().open(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// When neither source opens, the caller's JSON parse receives null and fails inside
			// its own try block.
			if(is == null) {
				return null;
			}
			isr = new InputStreamReader(is);
			sb = new StringBuilder();
			char[] buf = new char[512];
			int len;
			while ((len = isr.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(isr);
			CommonUtil.closeSilently(is);
		}
		return result;
	}

	public boolean isLocalStampsInvalid() {
		loadConfig();

		File f = new File(mRoot + "/" + URL_LIST_FILE);

		// Invalid only when the config yielded no stamps and no url file exists either; a folder
		// holding just a url file still counts as valid.
		if ((mStampList == null || mStampList.size() <= 0) && !f.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true at most once per day for each id and records that day.
	 */
	public boolean isNeedUpdate(Context context, int id) {
		boolean isNeedUpdate = false;

		// An id of 0 is never tracked and always reports false.
		if (id == 0) {
			return false;
		}

		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// The date is formatted as yyyyMMdd and parsed to an int, so each new calendar day gives a
		// different value.
		int day = Integer.valueOf(formatter.format(new Date(currentTime)));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		// The key is per id, stamp_detail_update_<id>. The first call on a new day stores the day
		// and returns true, and later calls that day return false.
		if (day != prefs.getInt(SP_STAMP_DETAIL_KEY + "_" + id, -1)) {
			isNeedUpdate = true;
			editor.putInt(SP_STAMP_DETAIL_KEY + "_" + id, day);
			editor.apply();
		}

		return isNeedUpdate;
	}

    public String getStampUrl(Stamp stamp) {
        loadConfig();
        loadStampUrls();
        try {
            // Stamp.equals compares roots, so indexOf finds the matching stamp. A missing stamp
            // gives -1 and a short url file gives an out-of-range index; both are caught and
            // return null.
            return mStampUrlList.get(mStampList.indexOf(stamp));
        } catch (Exception e) {
            return null;
        }
    }

    private void loadStampUrls(){
        // Reading is skipped once any line is loaded; a missing file leaves the list empty, so the
        // next call tries again.
        if(mStampUrlList != null && mStampUrlList.size() > 0){
            return;
        }
        BufferedReader reader = null;
        try {
            String path = mRoot + "/" + URL_LIST_FILE;
            // A read error keeps whatever lines were already added.
            reader = new BufferedReader(new FileReader(path));
            String line;
            while((line = reader.readLine()) != null){
                mStampUrlList.add(line);
            }
        }catch (Exception e){
        } finally {
            CommonUtil.closeSilently(reader);
        }
    }

}
