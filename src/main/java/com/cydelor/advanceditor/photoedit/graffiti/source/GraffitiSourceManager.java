package com.cydelor.advanceditor.photoedit.graffiti.source;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GraffitiSourceManager {

    private static String[] assetNames;

    /**
     * Downloaded packs come first, then bundled ones. If the asset list cannot be read, even
     * downloaded packs are skipped and the list is empty.
     */
    public static List<GraffitiSource> getGraffitiList(Context context) {
        loadAssetNames();

        List<GraffitiSource> sourceList = new ArrayList<>();

        if (assetNames != null) {
            // 14 is the category id passed to ResourceOrderUtil for graffiti resources.
            String[] downloadedNames = ResourceOrderUtil.getCategoryResourceNames(14);
            if (downloadedNames != null && downloadedNames.length != 0) {
                for (String name : downloadedNames) {
                    // Skips downloaded names that duplicate a bundled pack, so the same pack is
                    // not listed twice.
                    if (!TextUtils.isEmpty(name) && !isAssetName(name)) {
                        sourceList.add(createGraffiti(context, false, name));
                    }
                }
            }
            if (assetNames.length > 0) {
                for (String name : assetNames) {
                    sourceList.add(createGraffiti(context, true, name));
                }
            }
        }
        return sourceList;
    }

    private static void loadAssetNames() {
        // Cached after the first successful listing. A failed listing leaves it null and is
        // retried on the next call.
        if (assetNames == null) {
            try {
                assetNames = EditConfig.getInstance().context.getResources().getAssets().list("graffiti");
            } catch (IOException e) {
                //默认资源加载失败；
            }
        }
    }

    /***
     * 创建涂鸦素材
     * */
    public static GraffitiSource createGraffiti(Context context, boolean isLocalRes, String name) {
        return isLocalRes ? new AssetsGraffiti(context, name) : new DownloadedGraffiti(context, name);
    }

    /**
     * 判断是否默认资源
     */
    private static boolean isAssetName(String name) {
        // Only the first asset name is checked, using a suffix match.
        if (assetNames.length > 0) {
            return name.endsWith(assetNames[0]);
        }
        return false;
    }

}
