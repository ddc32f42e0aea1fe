/*
 * Holds two groups of face settings. The reshape and skin levels are used for makeup removal, and
 * the per-part makeup intensities, image paths and cover rectangles are used when rendering.
 * Reshape setters take a float from 0 to 1 and store a truncated integer, and the getters convert
 * it back. Only the eleven reshape and skin fields travel through a Parcel. The makeup state, the
 * eye swap flag and the four part levels are carried over only by set.
 */
package com.cydelor.advanceditor.editbase.sticker;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class FacialShapeLevel implements Parcelable {
    
    /**
     * Standard Parcelable factory; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<FacialShapeLevel> CREATOR = new Creator<FacialShapeLevel>() {
        @Override
        public FacialShapeLevel createFromParcel(Parcel in) {
            return new FacialShapeLevel(in);
        }

        @Override
        public FacialShapeLevel[] newArray(int size) {
            return new FacialShapeLevel[size];
        }
    };
    
    /**
     * The type constants index makeupPaths and makeupRects directly, from 0 to 6. In makeuplevel,
     * every type from 4 up folds into slot 4.
     */
    public static final int TYPE_LIPS = 0;
    public static final int TYPE_EYEBROW = 1;
    public static final int TYPE_BLUSHER = 2;
    public static final int TYPE_LIGHT = 3;
    public static final int TYPE_EYESHADOW = 4;
    public static final int TYPE_EYELIGHT = 5;
    public static final int TYPE_EYELASH = 6;

    // 卸妆 使用的参数
    private float beautystrength; // 美肤
    private float whitestrength; // 美白
    private int eyeenlarge; // 大眼
    private int eyeslant; // 眼角
    private int faceshort; // 脸型短
    private int facesmall; // 瘦脸
    private int forehead; // 额头
    private int mouthsize; // 嘴型
    private int noselong; // 鼻梁宽窄
    private int nosenarrow; // 鼻子大小
    private int smile; // 微笑
    // 渲染效果使用的参数
    private float[] makeuplevel = new float[5];
    /**
     * One path per type constant; each stays null until it is set.
     */
    private String[] makeupPaths = new String[7];
    /**
     * Default cover rects in type order. The lips slot is a zero rect that neither rect setter
     * changes.
     */
    private Rect[] makeupRects = {
            new Rect(0, 0, 0, 0), // 口红
            new Rect(252, 370, 752, 490), // 眉毛
            new Rect(222, 445, 752, 835), // 腮红
            new Rect(220, 300, 750, 900), // 高光
            new Rect(246, 319, 758, 575),  // 眼影
            new Rect(246, 319, 758, 575), // 眼影
            new Rect(246, 319, 758, 575)
    };
    // 在卸妆中的眼妆部分的旋转
    private boolean eyeslantswap = false;
    private float lips;
    private float eyebrow;
    private float blusher;
    private float lighting;

    public FacialShapeLevel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, two floats then nine ints. Changing one
     * side alone shifts every later field. The makeup arrays keep their defaults.
     */
    protected FacialShapeLevel(Parcel in) {
        beautystrength = in.readFloat();
        whitestrength = in.readFloat();
        eyeenlarge = in.readInt();
        eyeslant = in.readInt();
        faceshort = in.readInt();
        facesmall = in.readInt();
        forehead = in.readInt();
        mouthsize = in.readInt();
        noselong = in.readInt();
        nosenarrow = in.readInt();
        smile = in.readInt();
    }
    
    /**
     * 根据类型获得Makeup效果中不同部份的强度
     *
     * @param type 想要获取级别的对象类型
     * 值为 {@link #TYPE_LIPS} 、 {@link #TYPE_EYEBROW} 、
     * {@link #TYPE_BLUSHER} {@link #TYPE_EYESHADOW} {@link #TYPE_LIGHT}
     * @return 对应片子的强度级别.
     */
    public float getRtMakeupLevel(int type) {
        // Types 4, 5 and 6 all read slot 4. Negative types throw ArrayIndexOutOfBoundsException.
        if(type >= 4) {
            // 两个眼妆共用一个强度
            return makeuplevel[4];
        }
        return makeuplevel[type];
    }

    /**
     * 根据类型设置Makeup效果中不同部份的强度
     *
     * @param type  对象部位 {@link #TYPE_LIPS} 、 {@link #TYPE_EYEBROW} 、
     * {@link #TYPE_BLUSHER} {@link #TYPE_EYESHADOW} {@link #TYPE_LIGHT}
     * @param level 对应片子的强度
     */
    public void setRtMakeupLevel(int type, float level) {
        if(type >= 4) {
            // 同时设置两个眼妆强度
            makeuplevel[4] = level;
        }else {
            // Types 0 to 3 write their own slot.
            makeuplevel[type] = level;
        }
    }

    /**
     * 根据类型设置Makeup效果中不同部份的覆盖区域
     *
     * @param type 对象部位 {@link #TYPE_LIPS} 、 {@link #TYPE_EYEBROW} 、
     * {@link #TYPE_BLUSHER} {@link #TYPE_EYESHADOW} {@link #TYPE_LIGHT}
     * @param rect 对应片子的覆盖区域
     */
    public void setRtMakeupRect(int type, Rect rect){
        // Type 0 (lips) is ignored. A null rect clears the slot. Otherwise the values are copied
        // into a held Rect, so later changes to the caller's rect don't reach this object.
        if(type != 0) {
            if (rect == null) {
                makeupRects[type] = null;
                return;
            }
            if(makeupRects[type] == null){
                makeupRects[type] = new Rect();
            }
            makeupRects[type].set(rect);
        }
    }

    /**
     * Works like the Rect overload, but has no clearing case.
     */
    public void setRtMakeupRect(int type, int left, int top, int right, int bottom){
        if(type != 0) {
            if(makeupRects[type] == null){
                makeupRects[type] = new Rect();
            }
            makeupRects[type].set(left, top, right, bottom);
        }
    }

    /**
     * 在渲染状态下根据类型等到对象部位的影响范围
     */
    public Rect getRtMakeupRect(int type){
        // Returns the held Rect itself, so changing it changes this object's state. It can be null
        // after a clearing set.
        return makeupRects[type];
    }

    /**
     * 根据类型获取对应效果的路径
     */
    public String getMakeupImagePath(int type) {
        return makeupPaths[type];
    }

    /**
     * 根据类型设置路径
     *
     * @param type 相对应的效果
     * @param path 对应的资源文件
     */
    public void setMakeupImagePath(int type, String path) {
        makeupPaths[type] = path;
    }

    /**
     * 设置 卸妆中眼角部位的选转。
     */
    public void enableSwapEyeslant(boolean enable){
        eyeslantswap = enable;
    }

    public float getBeautystrength() {
        return beautystrength;
    }

    public void setBeautystrength(float beautystrength) {
        this.beautystrength = beautystrength;
    }

    public float getWhitestrength() {
        return whitestrength;
    }

    public void setWhitestrength(float whitestrength) {
        this.whitestrength = whitestrength;
    }

    public void setEyeenlargeLevel(float eyeenlarge) {
        // Stores hundredths truncated toward zero. For example, 0.257 becomes 25 and reads back as
        // 0.25.
        this.eyeenlarge = (int)(100 * eyeenlarge);
    }

    public float getEyeenlarge() {
        return (float) eyeenlarge / 100;
    }

    public float getEyeslant() {
        // Inverse of the centred setter: a stored value from -100 to 100 maps back to 0 to 1. For
        // example, 50 gives 0.75 and -100 gives 0.
        return (float) eyeslant / 200 + 0.5f;
    }

    public float getFaceshort() {
        return (float) faceshort / 100;
    }

    public float getFacesmall() {
        return (float) facesmall / 100;
    }

    public float getForehead() {
        return (float) forehead / 200 + 0.5f;
    }

    public float getMouthsize() {
        return (float) mouthsize / 200 + 0.5f;
    }

    public float getNoselong() {
        return (float) noselong / 200 + 0.5f;
    }

    public float getNosenarrow() {
        return (float) nosenarrow / 100;
    }

    public float getSmile() {
        return (float) smile / 100;
    }

    public void setEyeslantLevel(float eyeslant) {
        float res;
        // Both branches equal eyeslant minus 0.5, which is then scaled by 200 and truncated. Input
        // from 0 to 1 becomes -100 to 100, with 0.5 stored as 0. For example, 0.75 gives 50, and
        // 0.123 gives -75, which reads back as 0.125.
        if (eyeslant >= 0.5f) {
            res = eyeslant - 0.5f;
        } else {
            res = (0.5f - eyeslant) * -1;
        }
        this.eyeslant = (int)(100 * res * 1 / 0.5f);
    }

    public void setFaceshortLevel(float faceshort) {
        this.faceshort = (int)(100 * faceshort);
    }

    public void setFacesmallLevel(float facesmall) {
        this.facesmall = (int)(100 * facesmall);
    }

    public void setForeheadLevel(float forehead) {
        float res;
        // Same centred mapping as setEyeslantLevel.
        if (forehead >= 0.5f) {
            res = forehead - 0.5f;
        } else {
            res = (0.5f - forehead) * -1;
        }
        this.forehead = (int)(100 * res * 1 / 0.5f);
    }

    public void setMouthsizeLevel(float mouthsize) {
        float res;
        // Same centred mapping as setEyeslantLevel.
        if (mouthsize >= 0.5f) {
            res = mouthsize - 0.5f;
        } else {
            res = (0.5f - mouthsize) * -1;
        }
        this.mouthsize = (int)(100 * res * 1 / 0.5f);
    }

    public void setNoselongLevel(float noselong) {
        float res;
        // Same centred mapping as setEyeslantLevel.
        if (noselong >= 0.5f) {
            res = noselong - 0.5f;
        } else {
            res = (0.5f - noselong) * -1;
        }
        this.noselong = (int)(100 * res * 1 / 0.5f);
    }

    public void setNosenarrowLevel(float nosenarrow) {
        this.nosenarrow = (int)(100 * nosenarrow);
    }

    public void setSmileLevel(float smile) {
        this.smile = (int)(100 * smile);
    }

    /**
     * Clears only the reshape and skin fields. The makeup levels, paths, rects, swap flag and four
     * part levels keep their values.
     */
    public void reset() {
        beautystrength = 0.0f;
        whitestrength = 0.0f;
        eyeenlarge = 0;
        eyeslant = 0;
        faceshort = 0;
        facesmall = 0;
        forehead = 0;
        mouthsize = 0;
        noselong = 0;
        nosenarrow = 0;
        smile = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field for field.
        dest.writeFloat(beautystrength);
        dest.writeFloat(whitestrength);
        dest.writeInt(eyeenlarge);
        dest.writeInt(eyeslant);
        dest.writeInt(faceshort);
        dest.writeInt(facesmall);
        dest.writeInt(forehead);
        dest.writeInt(mouthsize);
        dest.writeInt(noselong);
        dest.writeInt(nosenarrow);
        dest.writeInt(smile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String printf() {
        // Prints the raw stored integers, not the 0-to-1 values the getters return.
        return "beautystrength = " + beautystrength + ", whitestrength = " + whitestrength + ", eyeenlarge = " + eyeenlarge
                + ", eyeslant = " + eyeslant + ", faceshort = " + faceshort + ", facesmall = " + facesmall + ", forehead = " + forehead
                + ", mouthsize = " + mouthsize + ", noselong = " + noselong + ", nosenarrow = " + nosenarrow + ", smile =" + smile
                + " eyeslantswap = " + eyeslantswap
                + ", lips = " + lips + ", eyebrow = " + eyebrow + ", blusher = " + blusher + ", lighting = " + lighting;
    }

    public void set(FacialShapeLevel from){
        if(from == null){
            return;
        }

        // equals isn't overridden here, so this only skips copying an object onto itself.
        if(from.equals(this)){
            return;
        }
        beautystrength = from.beautystrength;
        whitestrength = from.whitestrength;
        eyeenlarge = from.eyeenlarge;
        eyeslant = from.eyeslant;
        faceshort = from.faceshort;
        facesmall = from.facesmall;
        forehead = from.forehead;
        mouthsize = from.mouthsize;
        noselong = from.noselong;
        nosenarrow = from.nosenarrow;
        smile = from.smile;
        eyeslantswap = from.eyeslantswap;

        lips = from.lips;
        eyebrow = from.eyebrow;
        blusher = from.blusher;
        lighting = from.lighting;

        // Path strings are shared, not cloned.
        for(int i = 0; i < makeupPaths.length; ++i) {
            makeupPaths[i] = from.makeupPaths[i];
        }

        for(int i = 0; i < makeuplevel.length; ++i) {
            makeuplevel[i] = from.makeuplevel[i];
        }

        for(int i = 0; i < makeupRects.length; ++i) {
            // A null source rect leaves this object's rect as it was, so a cleared slot isn't
            // carried over. Non-null rects are copied by value into a held Rect.
            if(null != from.makeupRects[i]) {
                if(makeupRects[i] == null) {
                    makeupRects[i] = new Rect();
                }
                makeupRects[i].set(from.makeupRects[i]);
            }
        }

    }

}
