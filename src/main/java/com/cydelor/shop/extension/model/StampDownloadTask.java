/*
 * Downloads a sticker package into its package directory and reports progress while doing so.
 * processPackage hands off to downloadStamp, which runs four steps in order: fetch the thumbnail,
 * load the package detail when the sticker list is missing, write config.json, then download each
 * sticker image into a numbered folder. Config and stickers each run only if every step before
 * them succeeded. Only after the whole package is on disk is the stamp category cache cleared and
 * a flag set through ShopFileUtils.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.DisplaySize;
import com.melnetor.util.ShopFileUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.info.StickInfo;
import com.cydelor.stamp.StampCategories;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampDownloadTask extends ResourceDownloadTask {

    @Override
    protected boolean processPackage(ShopResourcePackageV2 info) {
        return downloadStamp(info);
    }

    public StampDownloadTask(Context context, TaskCallback callback) {
        super(context, callback);
        if (AppHelper2.debugMode ) Log.e("StampDownloadRsTask", "create init");
    }

    /**
     * Only category 7 is handled; any other category returns false without touching disk. The
     * detail fetch runs even when the thumbnail failed, but then config and sticker steps are
     * skipped and the result stays false.
     */
    protected boolean downloadStamp(ShopResourcePackageV2 resource) {

        boolean successThumb = false;
        boolean success = false;
        int category = resource.getCategory();

        if (category == 7) {
            // download thumb.png
            successThumb = downloadThumb(resource);

            //fill details
            ShopResourcePackageV2 finalResource;
            // Null here means loadResourceDetail returned null. After an IOException the input
            // object comes back unchanged, with its null sticker list, and writeConfigJson then
            // fails on zero stickers.
            finalResource = fillPackageDetails(resource);
            if (finalResource == null) {
                return false;
            }

            //write config.json
            if (successThumb)
                successThumb = writeConfigJson(finalResource);

            //download stickers
            if (successThumb)
                success = downloadStickers(finalResource);

            // Cache clearing and the flag happen only when every sticker was written.
            if (success) {
                StampCategories.clearCache();
                ShopFileUtils.setFlag(context, "sFUstampKe");
            }
        }

        return success;
    }

    /**
     * The mkdirs result is ignored; a directory that cannot be created surfaces as a failed
     * download instead.
     */
    private boolean downloadThumb(ShopResourcePackageV2 resource) {

        boolean success = false;

        String dir = ResourcePackageUtils.getPackageDir(resource);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String thumbPath = dir + "/thumb.png";
        // getEventname() may return null, which counts as not emoji; emoji packages skip the
        // thumbnail and count as succeeded.
        if (!"emoji".equals(resource.getEventname())) {
            // don't need download thumb for emoji;
            success = downloadFile(resource.getImgurl(), thumbPath);
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Returns the input unchanged when it already carries a sticker list. Otherwise the fetched
     * detail replaces it and gets the input's category copied on. If the fetch returns null, the
     * assignment has already happened when setCategory throws, so the caught NullPointerException
     * leaves null as the result.
     */
    private ShopResourcePackageV2 fillPackageDetails(ShopResourcePackageV2 resource) {
        ShopResourcePackageV2 finalResource = resource;

        if (resource.getStickerThumbList() == null) {
            try {
                int category = resource.getCategory();
                finalResource = ShopApiManager.getInstance().loadResourceDetail(resource.getId(), context);
                finalResource.setCategory(category);
            } catch (NullPointerException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return finalResource;
    }

    /**
     * Fails when there are no stickers or no eventname. The name gets its first letter upper-cased
     * in the English locale, so "hearts" becomes "Hearts". For 3 stickers the list is
     * ["000","001","002"], the same zero-padded names downloadStickers uses for folders.
     */
    private boolean writeConfigJson(ShopResourcePackageV2 resource) {

        boolean success = false;

        String dir = ResourcePackageUtils.getPackageDir(resource);

        int stickerNum = 0;
        if (resource.getStickerThumbList() != null) {
            stickerNum = resource.getStickerThumbList().size();
        }
        if (stickerNum == 0) {
            return success;
        }

        String name = resource.getEventname();
        if (name == null) {
            return success;
        }
        name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);

        //list array
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < stickerNum; i++) {
            jsonArray.put(String.format("%03d", i));
        }

        // object
        JSONObject configJson = new JSONObject();

        try {
            configJson.put("name", name);
            configJson.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            // Any exception while opening or writing leaves success false, and the stream is
            // closed in finally either way.
            fos = new FileOutputStream(new File(dir + "/config.json"));
            fos.write(configJson.toString().getBytes());
            success = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            AppHelper2.closeQuietly(fos);
        }
        return success;
    }

    /**
     * Sticker i goes to dir/%03d/stamp.png, so index 7 lands in "007". The first sticker whose
     * downloads both fail stops the loop and returns false, leaving earlier stickers on disk.
     * Progress is reported after each sticker as i*100/size: with 4 stickers it reports 0, 25, 50
     * and 75.
     */
    private boolean downloadStickers(ShopResourcePackageV2 resource) {

        List<StickInfo> stickers = resource.getStickerThumbList();
        String dir = ResourcePackageUtils.getPackageDir(resource);

        if (stickers != null)
            for (int i = 0; i < stickers.size(); i++) {

                String stickerDirPath = String.format("%s/%03d", dir, i);
                File file = new File(stickerDirPath);

                if (!file.exists()) {
                    file.mkdirs();
                }

                String stickerPath = String.format("%s/stamp.png", stickerDirPath);
                // First tries a copy resized to the screen width, then falls back to the original
                // URL; if the fallback also fails, the package fails.
                boolean success = downloadFile(
                        BitmapServerUtil.getResizedUrlForWidth(stickers.get(i).getImgurl(),
                                DisplaySize.getWidth()), stickerPath);
                if (!success) {
                    if (!downloadFile(stickers.get(i).getImgurl(), stickerPath)) return false;
                }

                publishProgress(new Integer[]{(int) (i * 100.0F / stickers.size())});
            }
        return true;
    }
}
