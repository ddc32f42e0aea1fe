/*
 * Parses a sticker configuration JSON into StickerInfo objects, one for each entry of its
 * "elements" array. createStickerInfoByJson reads the config version once. It then sends each
 * element, by its integer type, to one of three static builders: decorator, face decoration or
 * jewelry. The builders fill the public fields from optional JSON keys and share helpers that turn
 * "{a, b}" strings and JSON arrays into int, Point and PointF arrays. The version decides which
 * keys are read, and the calling instance records the largest frameCount it has parsed in
 * maxFrameCount.
 */
package com.cydelor.advanceditor.editbase.sticker;

import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.cydelor.advanceditor.editbase.util.VersionNumber;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the info same as the sticker config's json info.
 */
public class StickerInfo {

    private static final String TAG = "StickerInfo";

    /**
     * The DEPEN_ and LOOP_ constants with the same text ("MouthOpen", "Blink") are equal strings,
     * so a string alone does not show which condition set it came from.
     */
    public static final String DEPEN_FRONTCAM = "FrontCam";
    public static final String DEPEN_BACKCAM = "BackCam";
    public static final String DEPEN_LANDSCAPE = "Landscape";
    public static final String DEPEN_PORTRAIT = "Portrait";
    public static final String DEPEN_MOUTHOPEN = "MouthOpen";            /**嘴部动态检测连续检测*/
    public static final String DEPEN_ONEC_MOUTHOPEN = "MouthOnceOpen";    /** 嘴部动态检测，单次触发*/
    public static final String DEPEN_BLINK = "Blink";
    public static final String DEPEN_BLINKONCE = "BlinkOnce";
    public static final String DEPEN_SECONDFACE = "SecondFace";
    public static final String DEPEN_THIRDFACE = "ThirdFace";


    public static final String LOOP_MOUTHOPEN = "MouthOpen"; // 嘴部动态检测连续检测
    public static final String LOOP_BLINK = "Blink";  //眨眼

    /** sticker type for  decoration*/
    public static final int TS_STICKER_TYPE_DECORATER = 0x01;
    /** sticker type for JEWELRY*/
    public static final int TS_STICKER_TYPE_JEWELRY = 0x02;
    /** sticker type for FACE DECORATION*/
    public static final int TS_STICKER_TYPE_FACE_DECORATER = 0x03;
    /** sticker type for 动态贴纸 头饰*/
    public static final int TS_STICKER_TYPE_FRAME_JEWELRY =0x04;
    /** sticker type for 2.5D 动态贴纸 */
    public static final int TS_STICKER_TYPE_FACE_DECORATER_2D5 = 0x5;

    /**
     * Carpet elements are parsed by the same builder as TS_STICKER_TYPE_DECORATER and keep type 6.
     */
    public static final int TS_STICKER_TYPE_CARPET = 0x6;

    public String name;
    public int type;
    public int sid;
    public int trianglesCount;
    public int anchorsCount;
    /**
     * Two ints parsed from a "{x, y}" string by cretePointByString, or null when the key is
     * absent; only the decorator builder sets it.
     */
    public int[] offset;

    /**
     * Stays empty unless the element has a "bgm" object, in which case it takes that object's
     * "name".
     */
    public String bgm = "";

    /**
     * Filled from the JSON arrays of the same names; because these are sets, repeated entries
     * collapse to one.
     */
    public Set<String> dependentCondition = new HashSet<>(); // 依赖条件
    public Set<String> loopConditions = new HashSet<>(); // 循环触发条件
    public int animateLoop; // 动画是否需要循环播放（1：需要；0：不需要）
    public int frameCount;
    public int frameDuration;

    /**
     * stdSize and scSize come from "stdPhotoFrame" and "size". Each is a two-int array, e.g.
     * "{720, 1280}" gives [720, 1280], or null when the key is missing or has no comma.
     */
    public int[] stdSize; // total size
    public int[] scSize;

    /**
     * Null when the element has no "frameSequence" array or that array is empty.
     */
    public int[] frameSequence = null;

    /**
     * sourceName and sourceOrientation are set only when an "externalSource" object exists;
     * otherwise they keep null and 0.
     */
    public String sourceName = null;
    public int sourceOrientation = 0;
    // 2.5D 动态贴纸配置字段
    public PointF[] coordinations;
    /**
     * Read from "coordinationAnchors" when the config version passes the bigThan(2.1) check,
     * otherwise from the older "anchors" key.
     */
    public int[] coordinationAnchors; //2.5D贴纸的坐标系
    public int[] triangles;//2.5D贴纸三角形
    /**
     * faceAnchors and stickerAnchors are filled only by the jewelry builder.
     */
    public int[] faceAnchors;//贴纸对应到哪个人脸锚点上（多人 动态贴纸）
    public Point[] stickerAnchors;//贴纸自身的锚点（贴纸根据自身的锚点贴到图片中）

    /**
     * Set only by the decorator builder, from a "{x, y}" string.
     */
    public int[] stickerAnchor;

    public int anchorType; //人脸 anchor 索引

    /**
     * Starts at 1, and the decorator builder sets it to 1 again; no builder reads it from JSON.
     */
    public int alignType = 1; //人脸对其类型

    public VersionNumber versionNumber;

    /**
     * Filled only by the face decoration builder; it defaults to 0 when the key is missing.
     */
    public int anchorsNum;

    /**
     * Null unless the version passes the bigThan(2.1) check and a non-empty "linkage" object is
     * present. It then holds exactly one entry: the first key the iterator yields, with its int
     * value.
     */
    public Map<String, Integer> linkAge; //连接标志

    /**
     * Only raised by createStickerInfoByJson and never reset, so across repeated calls on one
     * instance it holds the largest frameCount parsed so far.
     */
    private int maxFrameCount = 0;
    public int getMaxFrameCount(){return maxFrameCount;}

    /**
     * Uses this only to update maxFrameCount; the returned objects are new instances made by the
     * static builders.
     */
    public StickerInfo[] createStickerInfoByJson(String str) throws JSONException {
        JSONObject object = new JSONObject(str);

        // A missing configVersion defaults to "0", which has one part and so leaves the version at
        // 0.0.
        String configVersion = object.optString("configVersion", "0");
        int major = 0, minor = 0;
        try {
            // Worked cases: "2.3" gives 2.3 and "2" gives 0.0. "2.x" sets major to 2, then throws
            // on the minor part, which is caught here, leaving 2.0. Extra parts, as in "2.3.1",
            // are ignored.
            String strs[] = configVersion.split("\\.");
            if (strs != null && strs.length >= 2) {
                major = Integer.valueOf(strs[0]);
                minor = Integer.valueOf(strs[1]);
            }
        } catch ( NumberFormatException ex) {
            ex.printStackTrace();
        }
        VersionNumber vNumber = new VersionNumber(major, minor);
        // With no "elements" array, or an empty one, the loop is skipped and the method returns
        // null.
        JSONArray arr = object.optJSONArray("elements");
        ArrayList<StickerInfo> sticList = new ArrayList<StickerInfo>();
        if (arr != null && arr.length() > 0) {
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                // object is reused for each element, and entries that are not JSON objects are
                // skipped.
                object = arr.optJSONObject(i);
                if (object != null) {
                    int type = object.optInt("type");
                    StickerInfo info = null;
                    // Types 1 and 6 go to the decorator builder, 3 and 5 to the face builder, and
                    // 2 and 4 to the jewelry builder; any other type yields no StickerInfo and is
                    // dropped.
                    switch (type) {
                        case TS_STICKER_TYPE_DECORATER:
                        case TS_STICKER_TYPE_CARPET:
                            info = createDecoraterInfo(object, vNumber);
                            break;
                        case TS_STICKER_TYPE_FACE_DECORATER:
                        case TS_STICKER_TYPE_FACE_DECORATER_2D5:
                            info = createFaceDecoraterInfo(object, vNumber);
                            break;
                        case TS_STICKER_TYPE_JEWELRY:
                        case TS_STICKER_TYPE_FRAME_JEWELRY:
                            info = createJewelryInfo(object, vNumber);
                            break;
                        default:
                            break;
                    }
                    if (info != null) {
                        // The builders read the version but do not store it, so it is attached
                        // here to every kept element.
                        info.versionNumber = vNumber;
                        int currentFrameCount =info.frameCount;
                        if (currentFrameCount>maxFrameCount){
                            maxFrameCount=currentFrameCount;
                        }
                        sticList.add(info);
                    }
                }
            }
        }

        // An empty result comes back as null rather than as a zero-length array, so callers must
        // check for null.
        return sticList.size() > 0 ? sticList.toArray(new StickerInfo[0]) : null;
    }

    /**
     * Builds an element of type 1 or 6. Every key is read with opt methods, so a missing key
     * yields 0, "" or null instead of throwing.
     */
    private static StickerInfo createDecoraterInfo(JSONObject object, VersionNumber version) throws JSONException {
        StickerInfo info = new StickerInfo();
        info.type = object.optInt("type");
        info.sid = object.optInt("sid");
        info.name = object.optString("name");
        JSONObject jo = object.optJSONObject("bgm");
        if (jo != null) {
            info.bgm = jo.optString("name");
        }

        info.frameCount = object.optInt("frameCount");
        info.frameDuration = object.optInt("frameDuration");
        info.animateLoop = object.optInt("animateLoop");

        JSONArray arr = object.optJSONArray("dependentCondition");
        if (arr != null) {
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                info.dependentCondition.add(arr.optString(i));
            }

        }

        arr = object.optJSONArray("loopConditions");
        if (arr != null) {
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                info.loopConditions.add(arr.optString(i));
            }
        }

        arr = object.optJSONArray("frameSequence");
        info.frameSequence = createArrayByString(arr);

        JSONObject externalSource = object.optJSONObject("externalSource");
        if (externalSource != null) {
            info.sourceName = externalSource.optString("sourceName");
            info.sourceOrientation = externalSource.optInt("sourceOrientation");
        }

        // optString returns "" for a missing key, and cretePointByString turns that into null.
        String str = object.optString("stdPhotoFrame");
        info.stdSize = cretePointByString(str);

        str = object.optString("size");
        info.scSize = cretePointByString(str);

        info.anchorType = object.optInt("anchorType");

        str = object.optString("stickerAnchor");
        info.stickerAnchor = cretePointByString(str);

        str = object.optString("offset");
        info.offset = cretePointByString(str);

        info.alignType = 1;
        // linkage is read only for configs whose version passes bigThan(2.1); older configs leave
        // linkAge null.
        if( version.bigThan(new VersionNumber(2, 1))){
            JSONObject linkage = object.optJSONObject("linkage");
            if(linkage != null ) {
                Iterator<String> keyIterator = linkage.keys();
                // Only the first key is taken, and any further keys in the linkage object are
                // ignored.
                if(keyIterator != null && keyIterator.hasNext()){
                    String key = keyIterator.next();
                    int value = linkage.optInt(key);
                    info.linkAge = new HashMap<>();
                    info.linkAge.put(key, value);
                }
            }
        }


        return info;
    }

    /**
     * Builds an element of type 3 or 5. It adds coordinations, coordinationAnchors and anchorsNum,
     * but unlike the decorator builder it reads no offset, stickerAnchor or anchorType.
     */
    private static StickerInfo createFaceDecoraterInfo(JSONObject object, VersionNumber version) throws JSONException {
        StickerInfo info = new StickerInfo();
        info.type = object.optInt("type");
        info.sid = object.optInt("sid");
        info.name = object.optString("name");
        JSONObject jo = object.optJSONObject("bgm");
        if (jo != null) {
            info.bgm = jo.optString("name");
        }

        info.frameCount = object.optInt("frameCount");
        info.frameDuration = object.optInt("frameDuration");
        info.animateLoop = object.optInt("animateLoop");

        String str = object.optString("stdPhotoFrame");
        info.stdSize = cretePointByString(str);

        str = object.optString("size");
        info.scSize = cretePointByString(str);

        JSONArray arr = object.optJSONArray("dependentCondition");
        if (arr != null) {
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                info.dependentCondition.add(arr.optString(i));
            }
        }

        arr = object.optJSONArray("loopConditions");
        if (arr != null) {
            int l = arr.length();
            for (int i = 0; i < l; i++) {
                info.loopConditions.add(arr.optString(i));
            }
        }

        arr = object.optJSONArray("frameSequence");
        info.frameSequence = createArrayByString(arr);

        JSONObject externalSource = object.optJSONObject("externalSource");
        if (externalSource != null) {
            info.sourceName = externalSource.optString("sourceName");
            info.sourceOrientation = externalSource.optInt("sourceOrientation");
        }
        arr = object.optJSONArray("coordinations");
        // Each "coordinations" entry is a "{x, y}" string parsed to a PointF, e.g. "{0.5, 0.25}"
        // gives (0.5, 0.25).
        info.coordinations = createPointFArrayByString(arr);

        if(version.bigThan(new VersionNumber(2, 1))){
            arr = object.optJSONArray("coordinationAnchors");
            info.coordinationAnchors = createArrayByString(arr);
            // The same key is read again only to log its contents; the parsed value was already
            // stored above.
            arr = object.optJSONArray("coordinationAnchors");
            if(arr != null){
                Logger.log("StickerInfo", "MainApplication coordinationAnchors "+arr.toString());
            }
        }else {
            arr = object.optJSONArray("anchors");
            info.coordinationAnchors = createArrayByString(arr);
        }


        info.anchorsNum = object.optInt("anchorsNum");

        if( version.bigThan(new VersionNumber(2, 1))){
            JSONObject linkage = object.optJSONObject("linkage");
            if(linkage != null ) {
                Iterator<String> keyIterator = linkage.keys();
                if(keyIterator != null && keyIterator.hasNext()){
                    String key = keyIterator.next();
                    int value = linkage.optInt(key);
                    info.linkAge = new HashMap<>();
                    info.linkAge.put(key, value);
                }
            }
        }
        return info;
    }

    /**
     * Builds an element of type 2 or 4. type is fixed to TS_STICKER_TYPE_JEWELRY, so a type 4
     * element also reports 2. It is the only builder that reads anchorsCount, trianglesCount,
     * faceAnchors, stickerAnchors and triangles.
     */
    private static StickerInfo createJewelryInfo(JSONObject object, VersionNumber version) throws JSONException {
        StickerInfo info = new StickerInfo();
        info.type = TS_STICKER_TYPE_JEWELRY;
        info.sid = object.optInt("sid");
        info.name = object.optString("name");
        JSONObject jo = object.optJSONObject("bgm");
        if (jo != null) {
            info.bgm = jo.optString("name");
        }
        info.anchorsCount = object.optInt("anchorsCount");
        info.trianglesCount = object.optInt("trianglesCount");

        info.frameCount = object.optInt("frameCount");
        info.frameDuration = object.optInt("frameDuration");
        info.animateLoop = object.optInt("animateLoop");

        JSONArray json = object.optJSONArray("dependentCondition");
        if (json != null) {
            int l = json.length();
            for (int i = 0; i < l; i++) {
                // getString here, unlike optString in the other builders, throws JSONException for
                // an entry it cannot return, and that ends the whole parse.
                info.dependentCondition.add(json.getString(i));
            }
        }

        json = object.optJSONArray("loopConditions");
        if (json != null) {
            int l = json.length();
            for (int i = 0; i < l; i++) {
                info.loopConditions.add(json.optString(i));
            }
        }

        json = object.optJSONArray("frameSequence");
        info.frameSequence = createArrayByString(json);

        JSONObject externalSource = object.optJSONObject("externalSource");
        if (externalSource != null) {
            info.sourceName = externalSource.optString("sourceName");
            info.sourceOrientation = externalSource.optInt("sourceOrientation");
        }

        String str = object.optString("stdPhotoFrame");
        info.stdSize = cretePointByString(str);

        str = object.optString("size");
        info.scSize = cretePointByString(str);

        json = object.optJSONArray("faceAnchors");
        info.faceAnchors = createArrayByString(json);

        json = object.optJSONArray("stickerAnchors");
        // Each entry is a "{x, y}" string turned into an integer Point.
        info.stickerAnchors = createPointArrayByString(json);

        json = object.optJSONArray("triangles");
        info.triangles = createArrayByString(json);
        if( version.bigThan(new VersionNumber(2, 1))){
            JSONObject linkage = object.optJSONObject("linkage");
            if(linkage != null ) {
                Iterator<String> keyIterator = linkage.keys();
                if(keyIterator != null && keyIterator.hasNext()){
                    String key = keyIterator.next();
                    int value = linkage.optInt(key);
                    info.linkAge = new HashMap<>();
                    info.linkAge.put(key, value);
                }
            }
        }
        return info;
    }


    /**
     * Turns a JSON array of numbers into an int[]. Null or empty input gives null, and a
     * non-numeric entry makes getInt throw JSONException.
     */
    private static int[] createArrayByString(JSONArray json) throws JSONException {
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
     * Parses "{w, h}" into two ints. "{720, 1280}" splits on the comma into "{720" and " 1280}";
     * the text after "{" and before "}" is trimmed and parsed, giving [720, 1280]. Only the first
     * two parts are used. Empty text or text without a comma returns null. Non-integer parts throw
     * NumberFormatException, and a second part without "}" throws StringIndexOutOfBoundsException.
     */
    public static int[] cretePointByString(String str){
        int size[] = new int[2];
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String strs[] = str.split(",");
        if (strs.length > 1) {
            String ws = strs[0];
            String hs = strs[1];
            ws = ws.substring(ws.indexOf("{") + 1).trim();
            hs = hs.substring(0, hs.indexOf("}")).trim();
            size[0] = Integer.valueOf(ws);
            size[1] = Integer.valueOf(hs);
            return size;
        }
        return null;
    }

    /**
     * Splits each entry's text between the first "{" and the first "}" on commas, so "{12, 30}"
     * gives Point(12, 30); null or empty input gives null.
     */
    private static Point[] createPointArrayByString(JSONArray json) throws JSONException {
        Point[] point = null;

        if (json != null && json.length() > 0) {
            point = new Point[json.length()];
            for (int i = 0; i < json.length(); i++) {
                String str = json.getString(i);
                int start = str.indexOf("{");
                int end = str.indexOf("}");
                String strs[] = str.substring(start + 1, end).split(",");

                Point pt = new Point();
                pt.x = Integer.valueOf(strs[0].trim());
                pt.y = Integer.valueOf(strs[1].trim());
                point[i] = pt;
            }
        }

        return point;
    }

    /**
     * Parses the same way as createPointArrayByString, but with float coordinates.
     */
    private static PointF[] createPointFArrayByString(JSONArray json) throws JSONException {
        PointF[] point = null;

        if (json != null && json.length() > 0) {
            point = new PointF[json.length()];
            for (int i = 0; i < json.length(); i++) {
                String str = json.getString(i);
                int start = str.indexOf("{");
                int end = str.indexOf("}");
                String strs[] = str.substring(start + 1, end).split(",");

                PointF pt = new PointF();
                pt.x = Float.valueOf(strs[0].trim());
                pt.y = Float.valueOf(strs[1].trim());
                point[i] = pt;
            }
        }

        return point;
    }
}
