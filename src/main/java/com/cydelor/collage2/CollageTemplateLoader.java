/*
 * Builds the list of collage templates offered for a given cell count. For one cell it lists the
 * fixed built-in asset folders; otherwise it combines templates named in config_new.json with
 * folders found in the app's new_collage_list download directory, filtering each by the count
 * encoded in its name. getTemplates clears and rebuilds the shared templates list on every call,
 * puts downloaded templates first, drops those reported missing and returns a copy. Static helpers
 * parse counts from names and check or delete a user template folder.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.base.ResourceStore;
import com.melnetor.util.DebugLog;
import com.cydelor.common.utils.ArchiveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplateLoader extends AssetStreamLoader {

    /**
     * Asset folders used only for the single-cell case; all of them are returned without any count
     * check.
     */
    private final String[] builtInCollages = new String[]{
            "collage/c_2_1",
            "collage/c_4_2",
            "collage/c_5_1",
            "collage/c_8_3",
            "collage/c_9_2",
            "collage/f_2_25",
            "collage/f_3_12",
            "collage/f_4_5",
            "collage/f_5_6",
            "collage/f_6_1",
            "collage/f_7_1",
            "collage/f_8_2",
            "collage/f_9_1"
    };


    public CollageTemplateLoader(Context context, String path) {
        super(context, path);
    }

    /**
     * Shared between loadTemplates and getTemplates; both are synchronized on this loader.
     */
    protected List<CollageTemplate> templates = null;

    protected synchronized void loadTemplates(int cellCount) {
        // getTemplates clears this list before calling, so in practice the early return does not
        // happen there.
        if (templates != null && templates.size() > 1) {
            return;
        }
        templates = new ArrayList<>();
        if(cellCount == 1){
            for (String builtInCollage : builtInCollages) {
                CollageTemplate template = new CollageTemplate(context, builtInCollage);
                templates.add(template);
            }
            return;
        }
        DebugLog.logDebug("loadConfig");
        String json = readText("config_new.json");

        if (json == null)
            return;
        try {
            JSONArray jsonCollageArr = new JSONObject(json).getJSONArray("list");
            int length = jsonCollageArr.length();
            // For cellCount 3: "f_3_12" is kept without reading its config, "f_4_5" is skipped,
            // and a name with no count prefix is kept only if its config.json has 3 cells.
            for (int i = 0; i < length; i++) {
                String name = jsonCollageArr.getString(i);
                // stays true when the cell count could not be taken from the name
                boolean countUnknown = true;
                try{
                    int parsedCount = parseCellCount(name);
                    if (parsedCount != 0 && parsedCount != cellCount) {
                        continue;
                    }
                    countUnknown = parsedCount == 0;
                }catch (Exception e){}
                CollageTemplate template = new CollageTemplate(context, path + "/" + name);
                if(!countUnknown || template.getCellCount() == cellCount) {
                    templates.add(template);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("loadConfig");
    }

    public synchronized List<CollageTemplate> getTemplates(int cellCount) {
        if (templates != null) {
            // Clearing first means every call rebuilds the list for the requested count instead of
            // reusing one built for another count.
            templates.clear();
        }
        if (templates == null || templates.size() < 1) {
            loadTemplates(cellCount);
        }

        List<CollageTemplate> downloadTemplates = scanTemplates(context, "/new_collage_list/",cellCount);
        if (downloadTemplates != null && downloadTemplates.size() > 0) { // not empty
            if (templates != null) {
                // Downloaded templates go to the front, ahead of those from the config file.
                templates.addAll(0, downloadTemplates);
            }
            else {
                templates = downloadTemplates;
            }
        }

        List<CollageTemplate> toRemove = new ArrayList<CollageTemplate>();
        for (CollageTemplate template : templates) {
            if (template.isMissing()) {
                toRemove.add(template);
            }
        }
        templates.removeAll(toRemove);

        // Returns a copy so callers cannot change the shared list.
        return new ArrayList<>(templates);
    }
    /**
     * Returns null for one cell, which uses built-ins only, when the directory does not exist, or
     * when any exception occurs, in which case partly collected templates are discarded.
     */
    private static List<CollageTemplate> scanTemplates(Context context, String path, int cellCount) {

        if (cellCount == 1) return null;

        try {
            List<CollageTemplate> downloadTemplates = new ArrayList<CollageTemplate>();
            context.getFilesDir();
            File downloadDir = new File(context.getFilesDir().getAbsolutePath() + path);
            if (!downloadDir.exists()) {
                return null;
            }

            String fullPath = downloadDir.getAbsolutePath();
            // Category names are added first when their count matches, and the directory scan
            // below skips them so none is added twice.
            String[] builtinCollages = ResourceStore.getCategoryNames(9);
            if (builtinCollages != null && builtinCollages.length != 0) {
                String[] builtinCollageArr = builtinCollages;
                for (String builtinCollage : builtinCollageArr) {
                    try{
                    if(parseCellCount(builtinCollage) == cellCount) {
                        CollageTemplate builtinTemplate = new CollageTemplate(context, fullPath + "/" + builtinCollage);
                        downloadTemplates.add(builtinTemplate);
                    }
                }catch (Exception e){
                    }
                }
            }

            if (downloadDir.isDirectory()) {
                for (String subDir : downloadDir.list()) {
                    // Archive files ending in "zip" are skipped, as are names whose parsed count
                    // differs.
                    boolean isIgnoreWithZip= !TextUtils.isEmpty(subDir) && subDir.endsWith("zip");
                    if (isIgnoreWithZip || parseCellCount(subDir) != cellCount ||  containsName(builtinCollages, subDir)) {
                        // skip built-in collage and not cell count
                        continue;
                    }

                    CollageTemplate template = new CollageTemplate(context, fullPath + "/" + subDir);
                    downloadTemplates.add(template);
                }
            }

            return downloadTemplates;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact string match; a null or empty array matches nothing.
     */
    private static boolean containsName(String[] builtinCollages, String subDir) {
        if (builtinCollages != null && builtinCollages.length > 0) {
            for (String builtinCollage : builtinCollages) {
                // skip built-in collage
                if (subDir.equals(builtinCollage)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * "c_4_2" gives 4; a null id, a non-numeric token or a missing second token gives 0, as does
     * any id without an "f_" or "c_" prefix.
     */
    public static int parseCellCount(String collageId) {
        try{
            if (collageId.startsWith("f_") || collageId.startsWith("c_")) {
                return Integer.valueOf(collageId.split("_")[1]);
            }
        }catch (Exception e){}
        return 0;
    }

    public static boolean hasUserTemplates(Context context,String res) {
        String filePath = context.getFilesDir().getAbsolutePath() + "/new_collage_list/" +res;
        File collageDir = new File(filePath);
        // list() gives null when the path is not a directory, so a missing folder reports false.
        String[] subFiles = collageDir.list();
        return subFiles != null && subFiles.length > 0;
    }

    public static void deleteUserTemplates(Context context, String res) {
        String filePath = context.getFilesDir().getAbsolutePath() + "/new_collage_list/" +res;
        ArchiveUtils.deletePath(filePath);
    }
}
