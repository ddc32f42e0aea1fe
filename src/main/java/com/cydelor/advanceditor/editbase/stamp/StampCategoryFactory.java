/*
 * Builds the ordered list of sticker categories and keeps it in a static field until reset. The
 * order is a time-stamp category from assets, then the categories from ResourceOrderUtil found
 * under the app files folder, then any other stamp_ folders there, then the built-in asset
 * categories. Folder-based categories are added only when they hold more than five stamps.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampCategoryFactory {
	public static final String STAMP = "stamps";
	public static final String STAMP_ = "stamp_";

	public static final String[] mLocalAssetsCategory = new String[]{
			"emojis",
	};
	private static List<StampCategory> mCates = null;

	public static List<StampCategory> getCates(Context context) {
	    // Computed before the cache check, though it is used only when the list is built.
	    String rootFolder = context.getFilesDir().getAbsolutePath() + "/.CandySelfie/";
		if (mCates != null) {
			return mCates;
		}
		mCates = new ArrayList<StampCategory>();

		//Add TImes StampCategory
		StampCategory timeStampCategory = new TimeStampCategory(context, STAMP + File.separator + "times");
		mCates.add(timeStampCategory);

        //添加普通贴纸包
		String[] categories = ResourceOrderUtil.getCategoryOrder(7);
        if (categories != null && categories.length != 0) {
			for (String cate : categories) {
				// Each order entry maps to a folder stamp_<entry>; a folder that doesn't exist
				// loads zero stamps and is dropped by the size test.
				if (!TextUtils.isEmpty(cate)) {
					String folderName = STAMP_ + cate;
					// Names ending in a built-in asset category are skipped, so that category is
					// not listed twice.
					if (!containsInAssetsWithinFileName(folderName)) {
						try {
                            StampCategory t = new StampCategory(context, rootFolder + folderName);
							// The test is strictly more than five, so a package with exactly five
							// stamps is left out.
							if (t.getStamps().size() > 5) {
								mCates.add(t);
							}
						} catch (Exception e) {
						}
					}
				}
			}
        }

        //添加本地文件夹中的其他贴纸包
        File rootF = new File(rootFolder);
        if (rootF.exists()) {
            File[] files = rootF.listFiles();
            for (File f : files) {
                if (f.getName().startsWith(STAMP_) && !containsInAssetsWithinFileName(f.getName())) {
					// Folders already added through the order list are skipped here.
					if (!containsInSequenceResource(categories, f.getName())) {
						try {
							StampCategory t = new StampCategory(context, f.getAbsolutePath());
							if (t.getStamps().size() > 5) {
								mCates.add(t);
							}
						} catch (Exception e) {
						}
					}
                }
            }
        }

		//添加Assets中的贴纸包
		for (String name : mLocalAssetsCategory) {
			StampCategory t = generateCategory(context, name);
			mCates.add(t);
		}

		return mCates;
	}

	private static boolean containsInSequenceResource(String[] categories, String folderName) {
		if (categories != null && categories.length > 0) {
			int size = categories.length;
			for (int i = 0; i < size; i++) {
				if (folderName.equals(STAMP_ + categories[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Makes the next getCates call rebuild the list from the folders and assets.
	 */
	public static void reset() {
		mCates = null;
	}
	
	public static boolean containsInAssetsWithinFileName(String filename) {
		for (String c : mLocalAssetsCategory) {
			// Case-insensitive suffix test: "stamp_Emojis" matches "emojis", whereas
			// containsInAssets needs an exact match.
			if (filename.toLowerCase().endsWith(c)) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean containsInAssets(String filename) {
		for (String c : mLocalAssetsCategory) {
			if (c.equals(filename)) {
				return true;
			}
		}

		return false;
	}

	public static StampCategory generateCategory(Context context, String category_name) {
		StampCategory category = new StampCategory(context, STAMP + File.separator + category_name);

		return category;
	}

}
