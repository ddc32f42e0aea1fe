package com.melnetor.selfie.widget.beautyAdjustView;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * One makeup look of a kind (lips, eyebrow, blusher, light, eyeshadow): an asset folder holding its
 * image, or the "none" look. An eyeshadow look also names its eye layers in param.json.
 */
public class MakeupTemplate {
    private static final String IMAGE_FILE_NAME = "image.png";

    private final Context context;
    private final String root;
    private final String name;
    private final int type;
    private final boolean none;
    private String eyeShadow;
    private String eyeLash;
    private String eyeLight;

    public MakeupTemplate(Context context, String root, String name, int type, boolean none) {
        this.context = context;
        this.root = root;
        this.name = name;
        this.type = type;
        this.none = none;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** The look's image, an asset path; null for the "none" look. */
    public String getImagePath() {
        return none || root == null ? null : root + "/" + IMAGE_FILE_NAME;
    }

    /**
     * The image of one eye layer (FacialMakeupBean's TYPE_EYESHADOW, TYPE_EYELIGHT or
     * TYPE_EYELASH) as param.json names it, or the look's image when it names none.
     */
    public String getImagePath(int layer) {
        String file = layer == FacialMakeupBean.TYPE_EYELASH ? eyeLash
                : layer == FacialMakeupBean.TYPE_EYELIGHT ? eyeLight : eyeShadow;
        if (none || root == null) {
            return null;
        }
        return TextUtils.isEmpty(file) ? getImagePath() : root + "/" + file;
    }

    /** Reads the eye layers from the look's param.json, if it has one. */
    public void loadEyeMakeupConfig() {
        eyeShadow = eyeLash = eyeLight = null;
        if (none || root == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(root + "/param.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            eyeShadow = json.optString("eyeshadow", null);
            eyeLash = json.optString("eyelash", null);
            eyeLight = json.optString("eyelight", null);
        } catch (IOException | JSONException e) {
            // no param.json: the look's own image stands for every layer
        }
    }
}
