/*
 * Parses the "elements_particle" array of a sticker configuration JSON into StickerParticleInfo
 * objects. Each particle's type decides which of anchors, offset and linkStickerName is read.
 * Particles that follow a sticker are linked by name to an index in the StickerInfo array passed
 * in, such as the one StickerInfo.createStickerInfoByJson builds from the same config.
 */
package com.cydelor.advanceditor.editbase.sticker;

import android.text.TextUtils;

import com.cydelor.mediabridgelib.detect.DetectUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerParticleInfo {
    public static final String TAG = "StickerParticleInfo";

    public static final int PARTICLE_TYPE_1_TOUCH = 1;      // 跟随触摸

    public static final int PARTICLE_TYPE_2_FACE = 2;       // 跟随人脸

    public static final int PARTICLE_TYPE_3_SCREEN = 3;     // 跟随屏幕

    public static final int PARTICLE_TYPE_4_STICKER = 4;    // 跟随贴纸

    /**
     * Stays in linkStickerIndex when no sticker name matches or when the particle does not follow
     * a sticker.
     */
    public static final int NO_STICKER_INDEX = -1;     // 无关联贴纸

    public String name;

    public int type;

    /**
     * Set only for face particles (type 2).
     */
    public int anchors[];

    public String linkStickerName;

    public int linkStickerIndex = NO_STICKER_INDEX;

    /**
     * Two floats parsed from a "{x, y}" string; set for types 2, 3 and 4, and left null for touch
     * particles.
     */
    public float offset[];

    /**
     * Returns null when the key is absent or the array is empty, and entries that are not JSON
     * objects leave null slots in the result. The type-specific keys are read with get methods, so
     * a missing "anchors", "offset", "localCord" or "linkage" throws JSONException.
     */
    public StickerParticleInfo[] parseStickerParticleInfos(String str, StickerInfo[] stickerInfos) throws JSONException{
        JSONObject object = new JSONObject(str);
        if(object.has("elements_particle")){
            JSONArray particleElements = object.getJSONArray("elements_particle");
            if (particleElements!= null && particleElements.length()>0){
                int particleCount = particleElements.length();
                StickerParticleInfo[] particleInfos = new StickerParticleInfo[particleCount];
                for(int i = 0; i < particleCount; i++){
                    JSONObject particleObject = particleElements.optJSONObject(i);
                    if(particleObject != null){
                        particleInfos[i] = new StickerParticleInfo();

                        particleInfos[i].name = particleObject.optString("name");
                        particleInfos[i].type = particleObject.optInt("type");
                        if(particleInfos[i].type == PARTICLE_TYPE_2_FACE){
                            JSONObject anchorObject = particleObject.getJSONObject("anchors");
                            JSONObject offsetObject = particleObject.getJSONObject("offset");
                            // Face particles carry anchors and offset in two variants, under
                            // "ulsee" and "legacy"; DetectUtils.checkIsUls() decides which one is
                            // read.
                            if (DetectUtils.checkIsUls()){
                                particleInfos[i].anchors = StickerParticleInfo.createIntArrayByString(anchorObject.getJSONArray("ulsee"));
                                particleInfos[i].offset = StickerParticleInfo.creteFloatPointByString(offsetObject.getString("ulsee"));
                            } else {
                                particleInfos[i].anchors = StickerParticleInfo.createIntArrayByString(anchorObject.getJSONArray("legacy"));
                                particleInfos[i].offset = StickerParticleInfo.creteFloatPointByString(offsetObject.getString("legacy"));
                            }
                            continue;
                        }
                        if(particleInfos[i].type == PARTICLE_TYPE_3_SCREEN){
                            JSONObject offsetObject = particleObject.getJSONObject("offset");
                            particleInfos[i].offset = StickerParticleInfo.creteFloatPointByString(offsetObject.getString("localCord"));
                            continue;
                        }
                        if(particleInfos[i].type == PARTICLE_TYPE_4_STICKER){
                            JSONObject offsetObject = particleObject.getJSONObject("offset");
                            particleInfos[i].offset = StickerParticleInfo.creteFloatPointByString(offsetObject.getString("localCord"));

                            particleInfos[i].linkStickerName = particleObject.getString("linkage");

                            // The first sticker whose name equals linkage wins. For example,
                            // stickers named ["hat", "glasses"] with linkage "glasses" give index
                            // 1; with no match or no stickers, the index stays NO_STICKER_INDEX.
                            if(stickerInfos != null && stickerInfos.length > 0){
                                int stickerCount = stickerInfos.length;
                                for(int j = 0; j < stickerCount;j++ ){
                                    if(stickerInfos[j].name.equals(particleInfos[i].linkStickerName)){
                                        particleInfos[i].linkStickerIndex = j;
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
                return particleInfos;
            }
        }
        return null;
    }

    public boolean isTouchParticle(){
        return type == PARTICLE_TYPE_1_TOUCH;
    }

    private static int[] createIntArrayByString(JSONArray json) throws JSONException {
        int[] array = null;
        if (json != null && json.length() > 0) {
            array = new int[json.length()];
            for (int i = 0; i < json.length(); i++) {
                array[i] = json.getInt(i);
            }
        }
        return array;
    }

    /**
     * Float form of StickerInfo.cretePointByString: "{0.5, -1.2}" gives [0.5, -1.2], and empty
     * text or text without a comma gives null.
     */
    private static float[] creteFloatPointByString(String str){
        float size[] = new float[2];
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String strs[] = str.split(",");
        if (strs.length > 1) {
            String ws = strs[0];
            String hs = strs[1];
            ws = ws.substring(ws.indexOf("{") + 1).trim();
            hs = hs.substring(0, hs.indexOf("}")).trim();
            size[0] = Float.valueOf(ws);
            size[1] = Float.valueOf(hs);
            return size;
        }
        return null;
    }
}
