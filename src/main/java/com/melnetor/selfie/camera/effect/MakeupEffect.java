/*
 * Maps makeup layers, each identified by an integer type, onto the render parameter and pushes it
 * to the engine through commitParam. Types come from three sources: a saved ParamMakeup replayed
 * in restoreOrder, a resource directory whose "Config" JSON names each layer by a string key
 * looked up in modeIndexes, and per-layer MakeupItem selections passed to setMakeup. When image
 * paths are set or cleared, type 4 is handled as a group with types 5 and 6. hasMakeupType and
 * hasAnyMakeup read the current param items back.
 */
package com.melnetor.selfie.camera.effect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.melnetor.app.AppContext;
import com.melnetor.selfie.camera.EffectConfig;
import com.melnetor.selfie.camera.MakeupItem;
import com.melnetor.selfie.camera.MakeupManager;
import com.melnetor.selfie.widget.beautyAdjustView.FacialMakeupBean;
import com.melnetor.util.FileUtils;
import com.google.gson.Gson;
import com.cydelor.render.param.ParamMakeup;
import com.cydelor.render.renderview.UFRenderView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MakeupEffect extends BaseEffect<ParamMakeup> {

    private final static String TAG = "i";

    /**
     * Maps the type strings in a directory's Config to the integer type ids used by the param; a
     * string not listed here yields null from get.
     */
    private static final Map<String, Integer> modeIndexes = new HashMap<>();
    static {
        modeIndexes.put("lips", 0);
        modeIndexes.put("eyebrow", 1);
        modeIndexes.put("blush", 2);
        modeIndexes.put("nose", 3);
        modeIndexes.put("eyeShadow", 4);
        modeIndexes.put("eyeLight", 5);
        modeIndexes.put("eyeLash", 6);
        modeIndexes.put("pupil", 7);
        modeIndexes.put("pupilMask", 8);
        modeIndexes.put("pupilReflect", 9);
    }

    /**
     * Types replayed by restoreFromParam and checked by hasAnyMakeup, in this sequence; types 7 to
     * 9 are not in it, so they are neither restored nor counted.
     */
    private static final int[] restoreOrder = {0, 1, 2, 5, 4, 3, 6};

    /**
     * Created lazily on the first readConfig call with a non-empty path.
     */
    private Gson gson;

    public MakeupEffect(UFRenderView view) {
        super(view, 8224);
    }

    /**
     * Copies path and strength for each type in restoreOrder from the given param into this
     * effect's param, then commits once. An empty param returns with nothing committed. Only the
     * first item of each type is used, and its region is only logged.
     */
    public void restoreFromParam(ParamMakeup param) {
        if (param.isEmpty()) {
            return;
        }
        for (int mode : restoreOrder) {
            Log.d(TAG, "MODES: " + mode);
            ParamMakeup.MakeupItem makeup = null;
            for (ParamMakeup.MakeupItem item : param.getItems()) {
                if (item.typeId == mode) {
                    makeup = item;
                    break;
                }
            }
            // A type missing from the saved param leaves any current value for that type in place.
            if (makeup == null) {
                continue;
            }
            this.param.setText(makeup.typeId, makeup.text);
            this.param.setAlpha(makeup.typeId, makeup.strength);
            Log.d(TAG, "Restore. type=" + makeup.typeId + ", path=" + makeup.text
                    + ", rect=" + makeup.region + ",ratio=" + makeup.strength);
        }
        commitParam();
    }

    /**
     * Replaces all makeup with the layers listed in the directory's Config, resolving each
     * resource path relative to dirPath. If the config can't be read, the current makeup is kept
     * untouched.
     */
    public void applyFromDir(String dirPath) {
        EffectConfig cfg = readConfig(dirPath);
        if (cfg == null) {
            return;
        }
        // clearMakeup commits the empty list itself, so the engine sees a cleared state before the
        // new layers are committed.
        clearMakeup(); // Reset first.
        for (EffectConfig.EffectItem m : cfg.getElements()) {
            int type = modeIndexes.get(m.getType());
            String path = dirPath + File.separator + m.getResPath();
            this.param.setText(type, path);
            // The intensity ratio is passed as a float, so a ratio of 0.75 keeps its fraction.
            this.param.setAlpha(type, m.getIntensityRatio().floatValue());
            // Set inside the loop, so an empty element list leaves the flag unchanged.
            this.param.encrypted = true;
        }
        commitParam();
    }

    public boolean hasAnyMakeup() {
        for (int mode : restoreOrder) {
            if (hasMakeupType(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first item with the type is examined; an item whose text is null, empty or the
     * literal string "null" counts as no makeup.
     */
    public boolean hasMakeupType(int type) {
        ParamMakeup.MakeupItem makeupItem = null;
        for (ParamMakeup.MakeupItem item : this.param.getItems()) {
            if (item.typeId == type) {
                makeupItem = item;
                break;
            }
        }
        if (makeupItem == null) {
            return false;
        }
        if (TextUtils.isEmpty(makeupItem.text) || "null".equals(makeupItem.text)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the file named "Config" in dirPath and parses it as JSON into EffectConfig; returns
     * null for an empty dirPath or empty file content.
     */
    private EffectConfig readConfig(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            if (gson == null) {
                gson = new Gson();
            }

            Context context = AppContext.getContext();
            String configPath = dirPath + File.separator + "Config";
            String configContent = FileUtils.readTextFile(context, configPath, true);
            if (!TextUtils.isEmpty(configContent)) {
                return gson.fromJson(configContent, EffectConfig.class);
            }
        }
        return null;
    }

    /**
     * Empties the item list, marks resources updated and commits.
     */
    public void clearMakeup() {
        this.param.getItems().clear();
        this.param.resUpdated = true;
        commitParam();
    }

    public ParamMakeup getParam() {
        return param;
    }

    /**
     * Clears the image path for every type in FacialMakeupBean.MODES, not only the types present
     * in makeups; makeups only decides whether anything runs, and nothing happens when it is null
     * or empty. A commit follows each type.
     */
    public void clearMakeupModes(SparseArray<? extends MakeupItem> makeups) {
        if (makeups != null && makeups.size() > 0) {
            int countType = FacialMakeupBean.MODES.size();
            for (int i = 0; i < countType; i++) {
                int modeType = FacialMakeupBean.MODES.get(i);
                // Eye shadow (4) also clears eye light (5) and eye lash (6).
                if (4 == modeType) {
                    this.param.setText(4, null);
                    this.param.setText(5, null);
                    this.param.setText(6, null);
                } else {
                    this.param.setText(modeType, null);
                }
                commitParam();
            }
        }
    }

    /**
     * Set makeup params.
     *
     * @param type         makeup type; the item may carry its own actual type
     * @param resPath      makeup resource, or null to clear the type
     * @param strengthOnly only update the strength
     */
    public void setMakeup(int type, MakeupItem resPath, boolean strengthOnly) {
        // A null item clears the type in the else branch; otherwise the strength comes from the
        // item.
        if (resPath != null) {
            Log.d(TAG, "Makeup type："+ type +", makeup strength: " + resPath.getStrength() + ", id: " + id);
            float strength = resPath.getStrength();
            // Eye shadow (4) is set together with eye light (5) and eye lash (6).
            if (4 == type) {
                if (strengthOnly) {
                    // When the item is a MakeupSlot, its own type replaces the passed one, so only
                    // the slot's layer gets the new strength.
                    type = resPath instanceof MakeupManager.MakeupSlot ? ((MakeupManager.MakeupSlot) resPath).type : type;
                    this.param.setAlpha(type, strength);
                } else {
                    // A full eye shadow set is ignored, with no commit, when the slot belongs to
                    // another type; for example, type 4 with a slot of type 5 does nothing.
                    int actualType = resPath instanceof MakeupManager.MakeupSlot ? ((MakeupManager.MakeupSlot) resPath).type : type;
                    if (type != actualType) {
                        return;
                    }
                    String imagePath4 = resPath.getImagePath(4);
                    String imagePath5 = resPath.getImagePath(5);
                    String imagePath6 = resPath.getImagePath(6);
                    this.param.setText(4, imagePath4);
                    this.param.setText(5, imagePath5);
                    this.param.setText(6, imagePath6);
                    // Strength goes to type 4 only; types 5 and 6 keep their previous alpha.
                    this.param.setAlpha(4, strength);
                }
                commitParam();
            } else {
                if (strengthOnly) {
                    type = resPath instanceof MakeupManager.MakeupSlot ? ((MakeupManager.MakeupSlot) resPath).type : type;
                    this.param.setAlpha(type, strength);
                } else {
                    // The slot type also picks which image path the item returns.
                    type = resPath instanceof MakeupManager.MakeupSlot ? ((MakeupManager.MakeupSlot) resPath).type : type;
                    String imagePath = resPath.getImagePath(type);
                    this.param.setText(type, imagePath);
                    this.param.setAlpha(type, strength);
                    Log.d(TAG, "Makeup actualType："+ type +", imagePath: " + imagePath);
                }
                commitParam();
            }
        } else {
            if (4 == type) {
                this.param.setText(4, null);
                this.param.setText(5, null);
                this.param.setText(6, null);
            } else {
                this.param.setText(type, null);
            }
            commitParam();
        }
    }
}
