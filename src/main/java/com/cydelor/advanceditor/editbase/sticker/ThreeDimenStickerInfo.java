/*
 * Parses the "elements_3d" array of a 3D sticker JSON config into ThreeDimenStickerInfo entries
 * holding a name, a type, an int pair size and a temple length. create3DStickerInfoByJson walks
 * the array and passes each qualifying item to create3DStickerInfo, which reads fields with opt*
 * defaults and parses the size through cretePointByString.
 */
package com.cydelor.advanceditor.editbase.sticker;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析3D贴纸json中"elements_3d"的配置信息
 */
public class ThreeDimenStickerInfo {

    public String name; //3D贴纸名称
    public int type; //3D贴纸类型
    public int[] size;
    public int templeLength;
    private static final String TAG = "ThreeDimenStickerInfo";
    private static final String KEY = "elements_3d";
    private static final int TMPL_GLASSES = 2;

    /**
     * 创建解析json之后的3D贴纸信息列表
     */
    public ThreeDimenStickerInfo[] create3DStickerInfoByJson(String json) throws JSONException {
        // Malformed JSON text makes this constructor throw JSONException to the caller.
        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.optJSONArray("elements_3d");
        if (array != null && array.length() > 0) {
            ThreeDimenStickerInfo[] threeDInfo = new ThreeDimenStickerInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // Only items whose type is 2 are parsed; other and non-object items leave a null
                // slot, so the returned array has the JSON array's length and may contain nulls.
                if (item.optInt("type") == 2) {
                    ThreeDimenStickerInfo info = create3DStickerInfo(item);
                    threeDInfo[i] = info;
                }
            }
            return threeDInfo;
        } else {
            return null;
        }
    }


    /**
     * 创建单个3D贴纸信息对象
     */
    private static ThreeDimenStickerInfo create3DStickerInfo(JSONObject object) {
        ThreeDimenStickerInfo info = new ThreeDimenStickerInfo();
        info.type = object.optInt("type");
        info.name = object.optString("name");
        // A missing size reads as an empty string and so yields a null size; a missing
        // templeLength reads as 0.
        info.size = cretePointByString(object.optString("size"));
        info.templeLength = object.optInt("templeLength");
        return info;
    }


    public static int[] cretePointByString(String point) {
        if (TextUtils.isEmpty(point)) {
            return null;
        }
        // Expects "{x,y}": "{120, 80}" splits into "{120" and " 80}", giving x=120 and y=80; fewer
        // than two parts returns null, and a non-numeric part or a missing closing brace throws
        // while parsing.
        String[] arr = point.split(",");
        int x = 0;
        int y = 0;
        if (arr != null && arr.length > 1) {
            x = Integer.valueOf(arr[0].substring(arr[0].indexOf("{") + 1).trim());
            y = Integer.valueOf(arr[1].substring(0, arr[1].indexOf("}")).trim());
        } else {
            return null;
        }
        return new int[]{x, y};
    }
}
