/*
 * Parses one face-makeup element from a JSON string into a Serializable value, which
 * MakeupEngine.applyFacePart and applyFacePartWithDst accept. Six MakeUp codes produce a warp
 * element that holds only a mesh parameter. Every other code produces an image element with a
 * source image name, up to five parameters from ORGBA and up to four size values from Rect. Both
 * createByJson overloads scale the first ORGBA value by a caller ratio; the three-argument form
 * does so only for certain MakeupType and code pairs. Malformed JSON yields null.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceEle implements Serializable {
    private int filterType;
    public int makeUpType;
    private boolean isWarp;
    /** 美妆图资源名 */
    public String srcImg;

    /**
     * 美妆参数
     */
    private int[] orga = new int[5];
    /**
     * Filled from the Rect field; any slot it does not reach stays 0.
     */
    private int[] scSize = new int[4];

    /**
     * Multiplies orga[0] by ratio only when SCName does not contain "bub" and the type and code
     * match one of these pairs: every STYLE element, LIPS with code 5, EYEBROW with 9 or 10,
     * EYESHADOW with 107 or 108, BLUSH with 101, or TRIMMING with 102 or 104.
     */
    public static FaceEle createByJson(String orgbaStr, float ratio, MakeupType type) {
        FaceEle ele = null;

        try {
            JSONObject obj = new JSONObject(orgbaStr);
            int makeUpType = obj.optInt("MakeUp");

            // These six codes take the warp branch in the else below.
            if (makeUpType != 50 && makeUpType != 56 && makeUpType != 57 && makeUpType != 62 && makeUpType != 63 && makeUpType != 94) {
                ele = new FaceEle();
                ele.isWarp = false;
                ele.makeUpType = makeUpType;
                ele.filterType = obj.optInt("Filter");
                ele.srcImg = obj.optString("SCName");
                boolean bubble = false;
                if (!TextUtils.isEmpty(ele.srcImg) && ele.srcImg.contains("bub")) {
                    bubble = true;
                }

                String strOrgJson = obj.optString("ORGBA");
                if (!TextUtils.isEmpty(strOrgJson)) {
                    // Drops the last character before splitting, so "80,255,0,0,128," gives five
                    // values. Values past the fifth are ignored, and fewer values leave the later
                    // slots at 0. A non-numeric piece throws NumberFormatException, which this
                    // method does not catch.
                    strOrgJson = strOrgJson.substring(0, strOrgJson.length() - 1);
                    String[] arr = strOrgJson.split(",");

                    for(int i = 0; i < arr.length && i < ele.orga.length; ++i) {
                        ele.orga[i] = Integer.parseInt(arr[i]);
                    }

                    if (!bubble) {
                        switch(type) {
                            case STYLE:
                                // The cast truncates toward zero after scaling: orga[0]=80 with
                                // ratio 0.75 gives 60, and 81 gives 60 as well, from 60.75.
                                ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                                break;
                            case LIPS:
                                if (makeUpType == 5) {
                                    ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                                }
                                break;
                            case EYEBROW:
                                if (makeUpType == 9 || makeUpType == 10) {
                                    ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                                }
                                break;
                            case EYESHADOW:
                                if (makeUpType == 107 || makeUpType == 108) {
                                    ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                                }
                                break;
                            case BLUSH:
                                if (makeUpType == 101) {
                                    ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                                }
                                break;
                            case TRIMMING:
                                if (makeUpType == 102 || makeUpType == 104) {
                                    ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                                }
                        }
                    }
                }

                String rectJson = obj.optString("Rect");
                if (!TextUtils.isEmpty(rectJson)) {
                    rectJson = rectJson.substring(0, rectJson.length() - 1);
                    String[] arr = rectJson.split(",");

                    for(int i = 0; i < arr.length && i < ele.scSize.length; ++i) {
                        ele.scSize[i] = Integer.parseInt(arr[i]);
                    }
                }
            } else {
                ele = new FaceEle();
                ele.isWarp = true;
                ele.makeUpType = makeUpType;
                ele.filterType = obj.optInt("Filter");
                // Warp elements keep srcImg null and scSize all zeros.
                ele.orga[0] = obj.optInt("FaceMeshParameter");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return ele;
    }

    /**
     * Parses the same way as the three-argument form, but scales orga[0] by ratio for every
     * non-bubble element, whatever its code.
     */
    public static FaceEle createByJson(String orgbaStr, float ratio) {
        FaceEle ele = null;

        try {
            JSONObject obj = new JSONObject(orgbaStr);
            int makeUpType = obj.optInt("MakeUp");
            if (makeUpType != 50 && makeUpType != 56 && makeUpType != 57 && makeUpType != 62 && makeUpType != 63 && makeUpType != 94) {
                ele = new FaceEle();
                ele.isWarp = false;
                ele.makeUpType = makeUpType;
                ele.filterType = obj.optInt("Filter");
                ele.srcImg = obj.optString("SCName");
                Boolean bubble = false;

                if (!TextUtils.isEmpty(ele.srcImg) && ele.srcImg.contains("bub")) {
                    bubble = true;
                }

                String strOrgJson = obj.optString("ORGBA");
                if (!TextUtils.isEmpty(strOrgJson)) {
                    strOrgJson = strOrgJson.substring(0, strOrgJson.length() - 1);
                    String[] arr = strOrgJson.split(",");

                    for(int i = 0; i < arr.length && i < ele.orga.length; ++i) {
                        ele.orga[i] = Integer.parseInt(arr[i]);
                    }

                    if (!bubble.booleanValue()) {
                        ele.orga[0] = (int)((float)ele.orga[0] * ratio);
                    }
                }

                String rectJson = obj.optString("Rect");
                if (!TextUtils.isEmpty(rectJson)) {
                    rectJson = rectJson.substring(0, rectJson.length() - 1);
                    String[] arr = rectJson.split(",");

                    for(int i = 0; i < arr.length && i < ele.scSize.length; ++i) {
                        ele.scSize[i] = Integer.parseInt(arr[i]);
                    }
                }
            } else {
                ele = new FaceEle();
                ele.isWarp = true;
                ele.makeUpType = makeUpType;
                ele.filterType = obj.optInt("Filter");
                ele.orga[0] = obj.optInt("FaceMeshParameter");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return ele;
    }

    @Override
    public String toString() {
        return "FaceEle{scImg='" + this.srcImg + '\'' + ", orga=" + Arrays.toString(this.orga) + ", scSize=" + Arrays.toString(this.scSize) + ", filterType=" + this.filterType + ", makeUpType=" + this.makeUpType + ", isWarp=" + this.isWarp + '}';
    }
}
