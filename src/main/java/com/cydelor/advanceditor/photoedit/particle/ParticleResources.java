/*
 * Builds ParticleImageEditInfo entries for particle effects stored either as asset folders under
 * particle or as downloaded folders under ResourceUtil.particleDir. The asset folder names are
 * listed once, filtered to non-empty folders and kept in a static cache that loadAll and
 * isDefaultAsset both read. loadAll lists downloaded folders first, in the order ResourceOrderUtil
 * keeps for category 17, and then the asset folders. createInfo turns each folder into a set of
 * paths plus a parsed config.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.util.FileUtil;
import com.cydelor.advanceditor.editbase.util.ResourceUtil;
import com.cydelor.common.utils.JsonUtil;
import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.particlelib.bean.ImageParticleBean;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.particlelib.util.TextResourceReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParticleResources {

    /**
     * These paths are relative to an effect folder: show.gif is the list thumbnail, and origin.png
     * and shan.png fill the two other thumbnail slots.
     */
    public static final String THUMB_SHOW_PATH = "thumb" + File.separator + "show.gif";
    public static final String THUMB_ORIGIN_PATH = "thumb" + File.separator + "origin.png";
    public static final String THUMB_SHAN_PATH = "thumb" + File.separator + "shan.png";
    private static String assetNames[] = null;

    /**
     * The cache lives in the static field once listing succeeds. If listing throws, assetNames
     * stays null and the next call tries again.
     */
    private static void loadAssetNames() {
        if (assetNames == null) {
            try {
                assetNames = EditConfig.getInstance().context.getResources().getAssets().list("particle");
                filterNonEmptyAssets();
            } catch (IOException e) {
            }
        }
    }

    private static void filterNonEmptyAssets() {
        if (assetNames == null || assetNames.length <= 0) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (String name : assetNames) {
            String[] tmp = null;
            try {
                // Listing a plain file or an empty folder gives no children, so only folders with
                // content are kept.
                tmp = EditConfig.getInstance().context.getResources().getAssets().list("particle/" + name);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (tmp != null && tmp.length > 0) {
                list.add(name);
            }
        }
        String[] arr = new String[list.size()];
        list.toArray(arr);
        assetNames = arr;
    }

    /**
     * When the asset listing failed, assetNames is null and the result is empty, downloaded
     * folders included.
     */
    public static List<ParticleImageEditInfo> loadAll(Context context) {
        loadAssetNames();
        List<ParticleImageEditInfo> particles = new ArrayList<>();

        // 加载assets
        if (assetNames != null) {
            // 加载内部存储
            String[] orderNames = ResourceOrderUtil.getCategoryResourceNames(17);
            if (orderNames != null && orderNames.length != 0) {
                for (String name : orderNames) {
                    // Blank names are skipped, and so is any name ending with the first asset
                    // folder's name.
                    if (!TextUtils.isEmpty(name) && !isDefaultAsset(name)) {
                        particles.add(createInfo(context, false, name));
                    }
                }
            }
            if (assetNames.length > 0) {
                for (String name : assetNames) {
                    particles.add(createInfo(context, true, name));
                }
            }
        }
        return particles;
    }

    public static ParticleImageEditInfo createInfo(Context context, boolean fromAsset, String folder) {
        final ImageParticleBean particleBean;

        // The prefix decides where config.json is read from, and it also decides how
        // isLocalResource later classifies the entry.
        String prefix = fromAsset ? "particle" + File.separator : ResourceUtil.particleDir;

        ParticleImageEditInfo imageEditInfo = new ParticleImageEditInfo();
        imageEditInfo.setName(folder);
        imageEditInfo.setParticleConfig(prefix + folder + File.separator + "config.json");
        imageEditInfo.setThumbnailPath(prefix + folder + File.separator + THUMB_SHOW_PATH);
        imageEditInfo.setThumbnailLessNormalPath(prefix + folder + File.separator + THUMB_ORIGIN_PATH);
        imageEditInfo.setThumbnailLessSelectedPath(prefix + folder + File.separator + THUMB_SHAN_PATH);

        String json = "";
        if (fromAsset) {
            json = TextResourceReader.readStringFromAssets(context, imageEditInfo.getParticleConfig());
        } else {
            json = FileUtil.readFileContent(imageEditInfo.getParticleConfig());
        }
        // If the JSON is missing or does not parse into a bean, the entry still carries its paths
        // but has no particle bean.
        particleBean = JsonUtil.fromJson(json, ImageParticleBean.class);
        if (particleBean != null) {
            List<ImageParticleAttribute> attrs = particleBean.getParticleAttribute();
            if (attrs != null) {
                for (ImageParticleAttribute attr : attrs) {
                    String image = attr.getImageName();
                    // Only the last path segment of each image name is kept and placed under the
                    // effect folder; for example, img/star.png in asset folder snow becomes
                    // particle/snow/star.png.
                    if (!TextUtils.isEmpty(image) && image.contains("/")) {
                        String[] tmp = image.split("/");
                        image = tmp[tmp.length - 1];
                    }
                    attr.setImageName(prefix + folder + File.separator + image);
                }
            }
            imageEditInfo.setParticleBean(particleBean);
        }
        return imageEditInfo;
    }

    /**
     * This is a suffix test against the first listed asset folder only; with no asset folders,
     * nothing counts as default.
     */
    private static boolean isDefaultAsset(String name) {
        if (assetNames.length > 0) {
            return name.endsWith(assetNames[0]);
        }
        return false;
    }

    /**
     * True for entries created with fromAsset false, because their config path starts with the
     * download directory.
     */
    public static boolean isLocalResource(ParticleImageEditInfo info) {
        String config = info.getParticleConfig();
        return config.startsWith(ResourceUtil.particleDir);
    }
}
