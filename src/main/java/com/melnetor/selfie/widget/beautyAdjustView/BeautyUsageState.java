/*
 * Caches, per beauty or makeup feature, whether the user has changed it, so item views can show a
 * used marker without re-reading stored values on every bind. Each flag holds -1 until first
 * asked, then 0 for unchanged or 1 for changed. isFeatureChanged fills a -1 flag on demand and
 * afterwards answers from the cache alone. Beauty items (main item 0) are read through
 * BeautyValueUtils.isValueDefault, makeup items (main item 1) through CameraConfig's makeup-used
 * record. recordValue overwrites flags as values are edited, and the two reset methods set beauty
 * and makeup flags back to 0 respectively.
 */
package com.melnetor.selfie.widget.beautyAdjustView;

import android.content.Context;

import com.melnetor.selfie.camera.CameraConfig;

/** 计算项目美颜数值的改变状态 */
public class BeautyUsageState {

    // 美颜项
    private int smoothFlag = -1;// 磨皮

    private int whiteFlag = -1;// 美白

    private int faceSmallFlag = -1;// 瘦脸

    private int eyeEnlargeFlag = -1;// 大眼

    private int noseNarrowFlag = -1;// 瘦鼻

    private int faceShortFlag = -1;// 瘦脸型

    private int eyeSlantFlag = -1;// 眼睛角度

    private int noseLongFlag = -1;// 鼻长

    private int foreheadFlag = -1;// 额头

    private int mouthSizeFlag = -1;// 嘴型

    private int smileFlag = -1;// 微笑嘴角

    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile BeautyUsageState instance;

    public static BeautyUsageState getInstance() {
        // The unlocked first check skips locking once the instance exists; the second check inside
        // the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (BeautyUsageState.class) {
                if (instance == null) {
                    instance = new BeautyUsageState();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the state.
     */
    private BeautyUsageState() {}

    // 创建时初始为-1，使用时才赋值；
    public boolean isFeatureChanged(Context ctx, int mainItem, int sideItem) {

        // mainTab 美颜= 0;
        if (mainItem == 0) {
            // Side indexes 0 to 10 follow the BeautyItemAdapter positions and the BeautyValueUtils
            // default table; each case runs the same pattern on its own flag.
            switch (sideItem) {
                case 0: { // 磨皮
                    // First query for this feature compares the stored value with its default: a
                    // stored smoothing value of 60 equals the default 60, so the flag becomes 0
                    // and false is returned. Later queries skip the config read.
                    if (smoothFlag == -1) {
                        smoothFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return smoothFlag == 1;
                    } else {
                        // Cached path; recordValue or resetFlags may have changed the flag since
                        // the first read.
                        return smoothFlag != 0;
                    }
                }

                case 1: { // 美白
                    if (whiteFlag == -1) {
                        whiteFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return whiteFlag == 1;
                    } else {
                        return whiteFlag != 0;
                    }
                }

                case 2: { // 瘦脸
                    if (faceSmallFlag == -1) {
                        faceSmallFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return faceSmallFlag == 1;
                    } else {
                        return faceSmallFlag != 0;
                    }
                }

                case 3: { // 大眼
                    if (eyeEnlargeFlag == -1) {
                        eyeEnlargeFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return eyeEnlargeFlag == 1;
                    } else {
                        return eyeEnlargeFlag != 0;
                    }
                }

                case 4: { // 瘦鼻
                    if (noseNarrowFlag == -1) {
                        noseNarrowFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return noseNarrowFlag == 1;
                    } else {
                        return noseNarrowFlag != 0;
                    }
                }

                case 5: { // 瘦脸型
                    if (faceShortFlag == -1) {
                        faceShortFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return faceShortFlag == 1;
                    } else {
                        return faceShortFlag != 0;
                    }
                }

                case 6: { // 眼角
                    if (eyeSlantFlag == -1) {
                        eyeSlantFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return eyeSlantFlag == 1;
                    } else {
                        return eyeSlantFlag != 0;
                    }
                }

                case 7: { // 鼻长
                    if (noseLongFlag == -1) {
                        noseLongFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return noseLongFlag == 1;
                    } else {
                        return noseLongFlag != 0;
                    }
                }

                case 8: { // 额头
                    if (foreheadFlag == -1) {
                        foreheadFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return foreheadFlag == 1;
                    } else {
                        return foreheadFlag != 0;
                    }
                }

                case 9: { // 嘴型
                    if (mouthSizeFlag == -1) {
                        mouthSizeFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return mouthSizeFlag == 1;
                    } else {
                        return mouthSizeFlag != 0;
                    }
                }

                case 10: { // 微笑嘴角
                    if (smileFlag == -1) {
                        smileFlag = !BeautyValueUtils.isValueDefault(ctx, sideItem) ? 1 : 0;
                        return smileFlag == 1;
                    } else {
                        return smileFlag != 0;
                    }
                }
                default:
                    // Unknown beauty indexes report unchanged and cache nothing.
                    return false;
            }
        } else if (mainItem == 1) {
            // Makeup side indexes map 0 lips, 1 blusher, 2 light, 3 eyebrow, 4 eyeshadow; the
            // first read takes CameraConfig's used record for that makeup name and caches it.
            switch (sideItem) {
                case 0: {
                    if (lipsFlag == -1) {
                        boolean used = CameraConfig.getInstance(ctx).isMakeupUsed(FacialMakeupBean.STR_LIPS);
                        lipsFlag = used ? 1 : 0;
                        return used;
                    } else {
                        return lipsFlag != 0;
                    }
                }

                case 1: {
                    if (blusherFlag == -1) {
                        boolean used = CameraConfig.getInstance(ctx).isMakeupUsed(FacialMakeupBean.STR_BLUSHER);
                        blusherFlag = used ? 1 : 0;
                        return used;
                    } else {
                        return blusherFlag != 0;
                    }
                }

                case 2: {
                    if (lightFlag == -1) {
                        boolean used = CameraConfig.getInstance(ctx).isMakeupUsed(FacialMakeupBean.STR_LIGHT);
                        lightFlag = used ? 1 : 0;
                        return used;
                    } else {
                        return lightFlag != 0;
                    }
                }

                case 3: {
                    if (eyebrowFlag == -1) {
                        boolean used = CameraConfig.getInstance(ctx).isMakeupUsed(FacialMakeupBean.STR_EYEBROW);
                        eyebrowFlag = used ? 1 : 0;
                        return used;
                    } else {
                        return eyebrowFlag != 0;
                    }
                }

                case 4: {
                    if (eyeshadowFlag == -1) {
                        boolean used = CameraConfig.getInstance(ctx).isMakeupUsed(FacialMakeupBean.STR_EYESHADOW);
                        eyeshadowFlag = used ? 1 : 0;
                        return used;
                    } else {
                        return eyeshadowFlag != 0;
                    }
                }
            }
        }

        // Reached for makeup indexes outside 0 to 4 and for any other main item.
        return false;
    }

    /**
     * Sets a flag straight from an edited value and never reads config, so used markers follow
     * edits only when this is called. The unchanged values compared here (60, 0, 20, 30, 20, 0,
     * 75, 50, 50, 50, 0) equal the BeautyValueUtils defaults, so a recorded flag agrees with what
     * isFeatureChanged would compute from storage.
     */
    public void recordValue(int mainItem, int sideItem, int sideValue) {
        if (mainItem == 0) {
            switch (sideItem) {
                case 0: { // 磨皮
                    // Example: smoothing moved to 45 sets the flag to 1; moved back to 60 sets it
                    // to 0, and the marker goes away on the next bind.
                    if (sideValue == 60) {
                        smoothFlag = 0;
                    } else {
                        smoothFlag = 1;
                    }
                    break;
                }

                case 1: { // 美白
                    if (sideValue == 0) {
                        whiteFlag = 0;
                    } else {
                        whiteFlag = 1;
                    }
                    break;
                }

                case 2: { // 瘦脸
                    if (sideValue == 20) {
                        faceSmallFlag = 0;
                    } else {
                        faceSmallFlag = 1;
                    }
                    break;
                }

                case 3: { // 大眼
                    if (sideValue == 30) {
                        eyeEnlargeFlag = 0;
                    } else {
                        eyeEnlargeFlag = 1;
                    }
                    break;
                }

                case 4: { // 瘦鼻
                    if (sideValue == 20) {
                        noseNarrowFlag = 0;
                    } else {
                        noseNarrowFlag = 1;
                    }
                    break;
                }

                case 5: { // 瘦脸型
                    if (sideValue == 0) {
                        faceShortFlag = 0;
                    } else {
                        faceShortFlag = 1;
                    }
                    break;
                }

                case 6: { // 眼角
                    // Eye slant, nose length, forehead and mouth size compare against nonzero
                    // resting values (75 or 50), so a lower value also counts as changed.
                    if (sideValue == 75) {
                        eyeSlantFlag = 0;
                    } else {
                        eyeSlantFlag = 1;
                    }
                    break;
                }

                case 7: { // 鼻长
                    if (sideValue == 50) {
                        noseLongFlag = 0;
                    } else {
                        noseLongFlag = 1;
                    }
                    break;
                }

                case 8: { // 额头
                    if (sideValue == 50) {
                        foreheadFlag = 0;
                    } else {
                        foreheadFlag = 1;
                    }
                    break;
                }

                case 9: { // 嘴型
                    if (sideValue == 50) {
                        mouthSizeFlag = 0;
                    } else {
                        mouthSizeFlag = 1;
                    }
                    break;
                }

                case 10: { // 微笑嘴角
                    if (sideValue == 0) {
                        smileFlag = 0;
                    } else {
                        smileFlag = 1;
                    }
                    break;
                }
            }
        } else if (mainItem == 1) {
            // For makeup, 0 is the only unchanged value; any other value counts as used.
            switch (sideItem) {
                case 0: { // 嘴唇

                    if (sideValue == 0)
                        lipsFlag = 0;
                    else
                        lipsFlag = 1;
                    break;
                }

                case 1: { // 腮红
                    if (sideValue == 0)
                        blusherFlag = 0;
                    else
                        blusherFlag = 1;

                    break;
                }

                case 2: { // 高光
                    if (sideValue == 0)
                        lightFlag = 0;
                    else
                        lightFlag = 1;
                    break;
                }

                case 3: { // 眉型
                    if (sideValue == 0)
                        eyebrowFlag = 0;
                    else
                        eyebrowFlag = 1;
                    break;
                }

                case 4: { // 眼影
                    if (sideValue == 0)
                        eyeshadowFlag = 0;
                    else
                        eyeshadowFlag = 1;
                    break;
                }
            }
        }
    }

    // 恢复默认值
    public void resetFlags() {
        // Sets 0, not -1, so later queries report unchanged without reading stored values; makeup
        // flags are left as they are.
        smoothFlag = 0;
        whiteFlag = 0;
        faceSmallFlag = 0;
        eyeEnlargeFlag = 0;
        noseNarrowFlag = 0;
        faceShortFlag = 0;
        eyeSlantFlag = 0;
        noseLongFlag = 0;
        foreheadFlag = 0;
        mouthSizeFlag = 0;
        smileFlag = 0;
    }

    // 美妆项
    private int lipsFlag = -1;// 嘴唇

    /**
     * Like lipsFlag above, these start at -1 when the instance is built, even though they are
     * declared after the methods.
     */
    private int eyebrowFlag = -1;// 眉型

    private int blusherFlag = -1;// 腮红

    private int lightFlag = -1;// 高光

    private int eyeshadowFlag = -1;// 眼影

    // mainTab 美妆= 1;
    public void resetWithCamera(Context ctx) {
        // Makeup counterpart of resetFlags; it also clears CameraConfig's used record, so stored
        // state and cached flags agree.
        lipsFlag = 0;
        eyebrowFlag = 0;
        blusherFlag = 0;
        lightFlag = 0;
        eyeshadowFlag = 0;
        CameraConfig.getInstance(ctx).clearMakeupUsed();
    }

}
