/*
 * Adds name-based metadata to a template: an explicit collage name, cover and preview names, an
 * optional cell count, and a status source whose readiness and state it reports. The setters
 * return the object for chaining. Cell count and the cover flag come from the name instead of the
 * config file.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.util.Log;

import com.melnetor.base.ResourceInfo2;

public class CollageTemplateInfo extends CollageTemplate {

    private static final String TAG = "com.cydelor.a.f";
    private String collageName = null;
    private String coverName = null;
    private String previewName = null;
    private int cellCountOverride = 0;
    private ResourceInfo2 statusSource = null;

    public CollageTemplateInfo(Context context, String path) {
        super(context, path);
    }

    public void setStatusSource(ResourceInfo2 statusSource) {
        this.statusSource = statusSource;
    }

    /**
     * Reports not ready, and state 0, while no status source is set.
     */
    public boolean isReady() {
        return statusSource == null ? false : statusSource.isReady();
    }

    public int getStatusCode() {
        return statusSource == null ? 0 : statusSource.getState();
    }

    /**
     * Returns the name set through setCollageName rather than one derived from the path.
     */
    @Override
    public String getCollageId() {
        return collageName;
    }

    public CollageTemplateInfo setCollageName(String collageName) {
        this.collageName = collageName;
        return this;
    }

    public String getCoverName() {
        return coverName;
    }

    public CollageTemplateInfo setCoverName(String coverName) {
        this.coverName = coverName;
        return this;
    }

    public String getPreviewName() {
        return previewName;
    }

    public CollageTemplateInfo setPreviewName(String previewName) {
        this.previewName = previewName;
        return this;
    }

    @Override
    public boolean hasCovers() {
        // Any name starting with "f" counts as having covers, without reading the config.
        return this.collageName.startsWith("f");
    }

    @Override
    public int getCellCount() {
        try {
            // Zero means not yet known, so a name that cannot be parsed is parsed again on every
            // call; a nonzero value from setCellCount stops the parsing.
            if (cellCountOverride == 0) {
                if (this.collageName.startsWith("f_") || this.collageName.startsWith("c_")) {
                    // The second underscore token is the count: "f_3_12" gives 3.
                    cellCountOverride = Integer.valueOf(this.collageName.split("_")[1]);
                }
            }
        } catch (NumberFormatException e) {
            Log.d("CollageDebug", TAG + "getCellsCount NumberFormatException");
        } catch (Exception e) {
        }
        return cellCountOverride;
    }

    public CollageTemplateInfo setCellCount(int cellCount) {
        cellCountOverride = cellCount;
        return this;
    }

    /**
     * Points the new template at the named folder inside the download directory.
     */
    public CollageTemplate createTemplate() {
        return new CollageTemplate(context,
                                   context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + collageName);
    }
}
