/*
 * Holds the per-category lists of template names parsed with Gson from the config.json file in the
 * "beautyMakeup" asset directory, and turns them into MakeupTemplate lists. getJSonFromAsset reads
 * and parses that asset, returning null on an I/O error. getTemplate builds the list for a type on
 * first request: a "none" template first, then one template per name with the category's asset
 * path prefixed. Each built list is cached in the bean and returned again on later calls.
 */
package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.cydelor.advanceditor.editbase.engine.MakeupType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FacialMakeupBean implements Serializable {
    public static final int MAKEUP_PROGRESSBAR_DEFAULT = 70;
    public static final int MAKEUP_EYESHADOW_PROGRESSBAR_DEFAULT = 60;
    /**
     * These strings equal the names of the JSON-backed list fields below, which Gson matches to
     * keys by field name.
     */
    public static final String STR_StYLE = "style";
    public static final String STR_LIPS = "lips";
    public static final String STR_EYEBROW = "eyebrow";
    public static final String STR_BLUSHER = "blush";
    public static final String STR_TRIMMING = "trimming";
    public static final String STR_EYESHADOW = "eyeshadow";
    private static final long serialVersionUID = -4255159477637541432L;
    //apk内路径
    private static final String PATH = "beautyMakeup";
    /**
     * Asset directory for each category, so the style name "a" becomes the path
     * "beautyMakeup/style/a"; the trimming category uses PATH_LIGHT.
     */
    private static final String PATH_STYLE = PATH + "/style/";
    private static final String PATH_LIPS = PATH + "/lips/";
    private static final String PATH_EYEBROW = PATH + "/eyebrow/";
    private static final String PATH_BLUSHER = PATH + "/blush/";
    private static final String PATH_LIGHT = PATH + "/trimming/";
    private static final String PATH_EYESHADOW = PATH + "/eyeshadow/";


    /**
     * Filled by Gson from the keys of the same name; a key missing from the JSON leaves its field
     * null, and getTemplate then returns an empty list for that type.
     */
    private List<String> style = null;
    private List<String> lips = null;
    private List<String> eyebrow = null;
    private List<String> blush = null;
    private List<String> trimming = null;
    private List<String> eyeshadow = null;

    /**
     * Caches built on demand by getTemplate, one per type; getTemplate returns the cached list
     * itself, so changes a caller makes to it remain in the cache.
     */
    private List<MakeupTemplate> makeupTemplateListStyle = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListLips = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListEyeBrow = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListBlusher = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListLight = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListEyeShadow = new ArrayList<>();

    /**
     * Builds a list only when its cache is empty and the name list is non-null, so later calls
     * return the same list without rebuilding it. A name list that was present but empty still
     * yields a list holding only the "none" entry.
     */
    public List<MakeupTemplate> getTemplate(Context ctx, MakeupType mType) {
        MakeupTemplate mTemplate4None;
        switch (mType) {
            case STYLE:
                if (makeupTemplateListStyle.isEmpty() && style != null) {
                    //资源集合为空，需要重新读取
                    mTemplate4None = new MakeupTemplate(ctx, null, null, mType, true);
                    makeupTemplateListStyle.add(mTemplate4None);
                    MakeupTemplate mTemplate;
                    for (String s : style) {
                        //对应的资源图片
                        mTemplate = new MakeupTemplate(ctx, PATH_STYLE + s, s, mType, false);
                        makeupTemplateListStyle.add(mTemplate);
                    }
                }
                return makeupTemplateListStyle;
            case LIPS:
                if (makeupTemplateListLips.isEmpty() && lips != null) {
                    //资源集合为空，需要重新读取
                    mTemplate4None = new MakeupTemplate(ctx, null, null, mType, true);
                    makeupTemplateListLips.add(mTemplate4None);
                    MakeupTemplate mTemplate;
                    for (String s : lips) {
                        //对应的资源图片
                        mTemplate = new MakeupTemplate(ctx, PATH_LIPS + s, s, mType, false);
                        makeupTemplateListLips.add(mTemplate);
                    }
                }
                return makeupTemplateListLips;
            case EYEBROW:
                if (makeupTemplateListEyeBrow.isEmpty() && eyebrow != null) {
                    //资源集合为空，需要重新读取
                    mTemplate4None = new MakeupTemplate(ctx, null, null, mType, true);
                    makeupTemplateListEyeBrow.add(mTemplate4None);
                    MakeupTemplate mTemplate;
                    for (String s : eyebrow) {
                        //对应的资源图片
                        mTemplate = new MakeupTemplate(ctx, PATH_EYEBROW + s, s, mType, false);
                        makeupTemplateListEyeBrow.add(mTemplate);
                    }
                }
                return makeupTemplateListEyeBrow;
            case BLUSH:
                if (makeupTemplateListBlusher.isEmpty() && blush != null) {
                    //资源集合为空，需要重新读取
                    mTemplate4None = new MakeupTemplate(ctx, null, null, mType, true);
                    makeupTemplateListBlusher.add(mTemplate4None);
                    MakeupTemplate mTemplate;
                    for (String s : blush) {
                        //对应的资源图片
                        mTemplate = new MakeupTemplate(ctx, PATH_BLUSHER + s, s, mType, false);
                        makeupTemplateListBlusher.add(mTemplate);
                    }
                }
                return makeupTemplateListBlusher;
            case TRIMMING:
                if (makeupTemplateListLight.isEmpty() && trimming != null) {
                    //资源集合为空，需要重新读取
                    mTemplate4None = new MakeupTemplate(ctx, null, null, mType, true);
                    makeupTemplateListLight.add(mTemplate4None);
                    MakeupTemplate mTemplate;
                    for (String s : trimming) {
                        //对应的资源图片
                        mTemplate = new MakeupTemplate(ctx, PATH_LIGHT + s, s, mType, false);
                        makeupTemplateListLight.add(mTemplate);
                    }
                }
                return makeupTemplateListLight;
            case EYESHADOW:
                if (makeupTemplateListEyeShadow.isEmpty() && eyeshadow != null) {
                    //资源集合为空，需要重新读取
                    mTemplate4None = new MakeupTemplate(ctx, null, null, mType, true);
                    makeupTemplateListEyeShadow.add(mTemplate4None);
                    MakeupTemplate mTemplate;
                    for (String s : eyeshadow) {
                        //对应的资源图片
                        mTemplate = new MakeupTemplate(ctx, PATH_EYESHADOW + s, s, mType, false);
                        makeupTemplateListEyeShadow.add(mTemplate);
                    }
                }
                return makeupTemplateListEyeShadow;
            default:
                // A type with no case here returns null rather than an empty list, so callers have
                // to handle null.
                return null;
        }
    }

    public static FacialMakeupBean getJSonFromAsset(Context context) {
        try {
            // Opens the file relative to the assets root, so the resulting path is
            // "beautyMakeup/config.json".
            InputStream is = context.getAssets().open(PATH + "/config.json");

            // Read the entire asset as text.
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            // The asset is read in chunks of 512 chars with the reader's default charset and
            // joined in the builder.
            char[] buffer = new char[512];
            StringBuilder builder = new StringBuilder();
            int len;
            // read returns -1 at the end of the stream, which ends the loop; a read of 0 would end
            // it as well.
            while ((len = inputStreamReader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            String json = builder.toString();
            inputStreamReader.close();

            // Gson fills the fields named like the JSON keys; the template caches start empty
            // because their initializers run during construction.
            return new Gson().fromJson(json, FacialMakeupBean.class);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
