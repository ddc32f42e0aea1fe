/*
 * Describes one selectable frame effect as a shader template plus display options: a loop count, a
 * scale-type string from the constants below, and a crop-only flag. A frame is built either from a
 * config path or from shader strings given directly, optionally with a JSON parameter array. The
 * list views in this package set these options before passing a frame to their listener.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.template.GlBaseTempLate;

import org.json.JSONArray;

public class Frame extends GlBaseTempLate {

    protected static final String CONFIG_FILE = "config.json";

    public static final String SCALE_FIT_CENTER = "fit_center";

    public static final String SCALE_CENTER_CROP = "center_crop";

    public static final String SCALE_ROTATE = "front_rotate";

    public static final String SCALE_X_TURN = "front_x_turn";

    public static final String SCALE_Y_TURN = "front_y_turn";

    /**
     * Defaults to 1 and is stored as given, with no range check.
     */
    private int mLoopNum = 1;

    private String mScaleType = SCALE_FIT_CENTER;

    private boolean isOnlyForCrop = false;

    public Frame(Context context, String jasonPath) {
        super(context, jasonPath);
    }

    /**
     * The shader-only constructors pass null instead of a path, then assign the inherited shader
     * fields directly.
     */
    public Frame(Context context, String vShader, String fShader) {
        super(context, null);
        mVertexShader = vShader;
        mFragmentShader = fShader;
    }

    public Frame(Context context, String vShader, String fShader, JSONArray params) {
        super(context, null);
        mVertexShader = vShader;
        mFragmentShader = fShader;
        mParamJsonArray = params;
    }

    @Override
    public String getName() {
        // A name set on the inherited field wins; otherwise the base class supplies it.
        if (mName != null) {
            return mName;
        }
        return super.getName();
    }

    public int getLoopNum() {
        return mLoopNum;
    }

    public void setLoopNum(int loopNum) {
        this.mLoopNum = loopNum;
    }

    public void setScaleType(String scaleType) {
        this.mScaleType = scaleType;
    }

    public String getScaleType() {
        return mScaleType;
    }

    public void setAsOnlyForCrop() {
        this.isOnlyForCrop = true;
    }

    public void clearOnlyForCrop() {
        this.isOnlyForCrop = false;
    }

    public boolean isOnlyForCrop() {
        return this.isOnlyForCrop;
    }
}
