/*
 * Builds the makeup template list from two sources and starts template downloads. Built-in
 * templates come from a string array resource as relative "makeup_v2/<name>" paths. Local
 * templates are folders under makeup_v2 in internal storage: first those in the order that
 * ResourceOrderUtil gives for category 16, then any other valid folders in directory-listing
 * order. A local template whose path ends with a built-in path is dropped, and the remaining local
 * ones come before the built-ins. Product ids with a download in progress are tracked so the same
 * product is not requested twice.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.util.FileDownloader;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.beautyedit.R;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeupRepository {
    private static final String EMPTY = "";
    private String rootDir = null;
    private FileDownloader downloader = new FileDownloader();
    private List<String> downloadingIds = new ArrayList<>();
    private Context context;

    public MakeupRepository(Context context) {
        this.context = context;
        // The folder is created up front so later listing and downloads find it.
        this.rootDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2";

        File folder = new File(this.rootDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public List<MakeupTemplate> loadTemplates(Context applicationContext) {

        List<MakeupTemplate> templates = new ArrayList<>();

        List<MakeupTemplate> builtinTemplates = loadBuiltinTemplates();
        List<MakeupTemplate> localTemplates = loadLocalTemplates();

        if (localTemplates != null && localTemplates.size() > 0) {
            for (MakeupTemplate template : localTemplates) {
                if (!isDuplicate(builtinTemplates, template)) {
                    templates.add(template);
                }
            }
        }

        if (builtinTemplates != null && builtinTemplates.size() > 0) {
            templates.addAll(builtinTemplates);
        }

        return templates;
    }

    private boolean isDuplicate(List<MakeupTemplate> templates, MakeupTemplate item) {

        if (templates != null && !templates.isEmpty()) {

            for (MakeupTemplate template : templates) {

                // This is a suffix match, so a local path ".../files/makeup_v2/x" counts as a
                // duplicate of the built-in "makeup_v2/x".
                if (item.getPath().endsWith(template.getPath())) {
                    return true;
                }
            }
        }

        return false;
    }

    private List<MakeupTemplate> loadBuiltinTemplates() {
        List<MakeupTemplate> builtins = new ArrayList<>();

        String[] order = context.getResources().getStringArray(R.array.adedit_makeup_order);
        int i = 0;
        while (i < order.length) {
            String name = order[i];
            MakeupTemplate template = new MakeupTemplate(context, "makeup_v2" + File.separator + name);
            builtins.add(template);

            i += 1;
        }

        return builtins;
    }

    private List<MakeupTemplate> loadLocalTemplates() {
        List<MakeupTemplate> locals = new ArrayList<>();
        File folder = new File(rootDir);

        // Returns null rather than an empty list, and loadTemplates accepts both.
        if (!folder.exists()) return null;

        String storagePath = folder.getAbsolutePath();

        // If this is null, containsString matches nothing, so every valid folder is then taken
        // from the directory listing instead.
        String[] archives = ResourceOrderUtil.getCategoryResourceNames(16);

        if (archives != null && archives.length != 0) {
            for (String archive : archives) {

                if (TextUtils.isEmpty(archive)) continue;

                // A failure while building one template skips only that template.
                try {
                    if (isValidTemplateDir(archive)) {
                        locals.add(new MakeupTemplate(context, storagePath + File.separator + archive));
                    }
                } catch (Exception ignored) {}
            }
        }

        if (folder.isDirectory()) {
            String[] items = folder.list();

            if (items != null && items.length > 0) {
                for (String item : items) {
                    if (!containsString(archives, item) && isValidTemplateDir(item)) {
                        locals.add(new MakeupTemplate(context, storagePath + File.separator + item));
                    }
                }
            }
        }

        return locals;
    }

    private static boolean containsString(String[] items, String text) {

        if (items != null && items.length > 0) {
            for (String item : items) {
                if (text.equals(item)) return true;
            }
        }

        return false;
    }

    /**
     * A folder counts as a template only when it has material_pack.json, string.json and more than
     * five entries in total. For example, those two files plus four others make six entries and
     * pass, while those two plus three others make five and fail.
     */
    private boolean isValidTemplateDir(String item) {
        String path = rootDir + File.separator + item;
        String[] files = new File(path).list();

        File templateFile = new File(path, "material_pack.json");
        File descriptionFile = new File(path, "string.json");

        return templateFile.exists()
                && descriptionFile.exists()
                && files != null && files.length > 5;
    }

    /**
     * Clears a plain file at the template path, creates the directory, then downloads into that
     * path with ".zip" appended. item must be a ShopMakeupTemplate or the cast throws. Nothing is
     * started when the network is unavailable or the product is already downloading.
     */
    public void downloadTemplate(MakeListItemView view,
                                 final MakeupTemplate item,
                                 FileDownloader.DownloadListener listener) {
        ShopMakeupTemplate template = (ShopMakeupTemplate) item;
        String productId = template.getProductId();
        File target = new File(template.getPath());
        try {
            if (!target.isDirectory())
                target.delete();
            if (!target.exists())
                target.mkdir();
        } catch (Exception e) {
        }
        String zipFileName = target.getAbsolutePath();

        if (!CommonUtil.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(context, R.string.adedit_sns_msg_network_unavailable);
            return;
        }

        // The id stays in the list until removeDownloading is called, so callers must remove it
        // when a download ends; otherwise later requests for that product are ignored.
        if (!downloadingIds.contains(productId)) {
            view.setProgress(0);
            downloader.downloadFile(context.getApplicationContext(), listener, productId, zipFileName + ".zip");
            downloadingIds.add(productId);
        }
    }

    /**
     * Returns true only when the id was present and was removed.
     */
    public boolean removeDownloading(String productId) {
        if (null != downloadingIds && downloadingIds.contains(productId)) {
            return downloadingIds.remove(productId);
        }
        return false;
    }
}
