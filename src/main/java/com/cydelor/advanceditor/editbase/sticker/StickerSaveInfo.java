/*
 * Holds the face-detection results and camera and picture parameters captured for a sticker photo,
 * and converts stored preview-space landmark coordinates into the coordinate space of the final
 * saved picture. Setters fill the state in any order, but the getConvert* methods read
 * mPreWidth/mPreHeight and mPictureWidth/mPictureHeight, so setPreViewSize and setPictureSize
 * should have run before any conversion. Each converter builds the same centre-fit Matrix from the
 * preview rectangle to the size returned by calFinalPictureSize and maps x,y pairs through it. The
 * class is Serializable, but the transient face rectangle and facial shape level are not written,
 * so they come back null after deserialization.
 */
package com.cydelor.advanceditor.editbase.sticker;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.detect.DetectUtils;

import java.io.Serializable;

public class StickerSaveInfo implements Serializable {
    private static final long serialVersionUID = -87795453593404261L;
    /**
     * Per-face rows of interleaved x,y landmark coordinates; setMarks stores a row-by-row copy,
     * while getMarks hands back this internal array itself.
     */
    protected float[][] mMarks = null;      //相对于预览大小的人脸特征点位置
    protected float[][] mEulerAngel = null; //欧拉角

    protected transient RectF mFaceRect = null;       //人脸框
    /**
     * These four arrays are stored by reference from set3DInfo or their own setters, not copied,
     * and the matching getConvert* method rewrites them in place.
     */
    protected float[][] m66Marks = null;   //66点特征点
    protected float[][] m3DMarks = null;    //3D特征点
    protected float[][] mTran = null;
    protected float[] mImageScale = null;

    private String currentStickerRes;
    private int mPreWidth;
    private int mPreHeight;
    private int mPictureWidth;
    private int mPictureHeight;
    private int[][] mCurrentShow;
    private int mRotation;
    private int mPreviewRotation;
    private boolean mIsFrontCamera;
    private boolean mIsPreviewMirror;   //预览是否为镜像
    private boolean mIsSaveMirror;      //保存是否为镜像
    /**
     * Only stored and returned here; the getConvert* methods take their own aspect argument rather
     * than reading this field.
     */
    private float mAspect = 0.75f;     //图片的比例
    private int mPicOrientation;
    private transient FacialShapeLevel mFacialShapeLevel = null;
    private float mSlimFaceStrength = 0.0f;
    private float mEnlargeEyeStrength = 0.0f;
    private int stickerType = 0;

    public FacialShapeLevel getFacialShapeLevel() {
        return mFacialShapeLevel;
    }

    public void setFacialShapeLevel(FacialShapeLevel facialShapeLevel) {
        mFacialShapeLevel = facialShapeLevel;
    }

    /**
     * Assigns all four 3D arrays by reference in one step, unlike setMarks, which copies.
     */
    public void set3DInfo(float[][] marks66, float[][] marks3D, float[][] tran, float[] imageScale) {
        m66Marks = marks66;
        m3DMarks = marks3D;
        mTran = tran;
        mImageScale = imageScale;
    }

    public void setPreViewSize(int w, int h) {
        mPreWidth = w;
        mPreHeight = h;
    }

    public void setPictureSize(int w, int h) {
        mPictureWidth = w;
        mPictureHeight = h;
    }

    public float[][] getMarks() {
        return mMarks;
    }

    /**
     * Deep-copies each row so later changes to the caller's arrays do not reach the stored marks;
     * null rows stay null, and a null argument leaves the previous marks in place rather than
     * clearing them.
     */
    public void setMarks(float[][] marks) {
        if (marks != null) {
            mMarks = new float[marks.length][];
            for (int i = 0; i < marks.length; i++) {
                if (marks[i] != null) {
                    mMarks[i] = marks[i].clone();
                }
            }
        }
    }

    public float[][] getEulerAngel() {
        return mEulerAngel;
    }

    /**
     * Same row-by-row copy as setMarks; a null argument keeps the old angles.
     */
    public void setEulerAngel(float[][] eulerAngel) {
        if (eulerAngel != null) {
            mEulerAngel = new float[eulerAngel.length][];
            for (int i = 0; i < eulerAngel.length; i++) {
                if (eulerAngel[i] != null) {
                    mEulerAngel[i] = eulerAngel[i].clone();
                }
            }
        }
    }

    public void setFaceRect(RectF rect) {
        mFaceRect = rect;
    }

    public RectF getFaceRect() {
        return mFaceRect;
    }

    public float[][] get66Marks() {
        return m66Marks;
    }

    public void set66Marks(float[][] m66Marks) {
        this.m66Marks = m66Marks;
    }

    public float[][] get3DMarks() {
        return m3DMarks;
    }

    public void set3DMarks(float[][] m3DMarks) {
        this.m3DMarks = m3DMarks;
    }

    public float[][] getTran() {
        return mTran;
    }

    public void setTran(float[][] tran) {
        mTran = tran;
    }

    public float[] getImageScale() {
        return mImageScale;
    }

    public void setImageScale(float[] imageScale) {
        this.mImageScale = imageScale;
    }

    public String getCurrentStickerRes() {
        return currentStickerRes;
    }

    public void setCurrentStickerRes(String currentStickerRes) {
        this.currentStickerRes = currentStickerRes;
    }

    public int getPreWidth() {
        return mPreWidth;
    }

    public void setPreWidth(int preWidth) {
        mPreWidth = preWidth;
    }

    public int getPreHeight() {
        return mPreHeight;
    }

    public void setPreHeight(int preHeight) {
        mPreHeight = preHeight;
    }

    public int[][] getCurrentShow() {
        return mCurrentShow;
    }

    /**
     * Copies like setMarks; passing null does not clear an earlier value, so reset is the way to
     * drop it.
     */
    public void setCurrentShow(int[][] currentShow) {
        if (currentShow != null) {
            mCurrentShow = new int[currentShow.length][];
            for (int i = 0; i < currentShow.length; i++) {
                if (currentShow[i] != null) {
                    mCurrentShow[i] = currentShow[i].clone();
                }
            }
        }
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public int getPreviewRotation() {
        return mPreviewRotation;
    }

    public void setPreviewRotation(int previewRotation) {
        mPreviewRotation = previewRotation;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
    }

    public boolean isPreviewMirror() {
        return mIsPreviewMirror;
    }

    public void setIsPreviewMirror(boolean isPreviewMirror) {
        mIsPreviewMirror = isPreviewMirror;
    }

    public boolean isSaveMirror() {
        return mIsSaveMirror;
    }

    public void setIsSaveMirror(boolean isSaveMirror) {
        mIsSaveMirror = isSaveMirror;
    }

    public float getAspect() {
        return mAspect;
    }

    public void setAspect(float aspect) {
        mAspect = aspect;
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears only the per-face data and the sticker selection; sizes, rotations, mirror flags,
        // aspect, strengths, face rect and sticker type keep their values.
        this.mMarks = null;
        this.mEulerAngel = null;

        this.m66Marks = null;
        this.m3DMarks = null;
        this.mTran = null;
        this.mImageScale = null;
        this.currentStickerRes = null;
        this.mCurrentShow = null;
    }

    /**
     * Returns a converted copy and leaves mMarks in preview coordinates, so repeated calls give
     * the same result; returns null when no marks are set.
     */
    public float[][] getConvertMarks(float aspect) {
        if (mMarks != null) {
            final float[][] target = new float[mMarks.length][];
            for (int faceindex = 0; faceindex < mMarks.length; ++faceindex) {
                // Copying first means rows skipped below still come back, unconverted, instead of
                // as empty slots.
                target[faceindex] = mMarks[faceindex] == null ? null : mMarks[faceindex].clone();
            }
            Point point = calFinalPictureSize(aspect);
            Matrix matrix = new Matrix();
            // CENTER scales uniformly and centres the result: preview 720x960 into 4000x3000 uses
            // scale min(4000/720, 3000/960) = 3.125, giving a 2250x3000 area offset 875 px
            // horizontally, so point (0,0) maps to (875,0).
            matrix.setRectToRect(new RectF(0, 0, mPreWidth, mPreHeight), new RectF(0, 0, point.x, point.y),
                    Matrix.ScaleToFit.CENTER);

            float[] tmp = new float[2];
            float[] result = new float[2];
            for (int faceindex = 0; faceindex < mMarks.length; ++faceindex) {
                // A row must hold DetectUtils.getFaceCountNum() x,y pairs; null or shorter rows
                // are skipped so the loop never reads past the end.
                if (mMarks[faceindex] == null || mMarks[faceindex].length < DetectUtils.getFaceCountNum() * 2) {
                    continue;
                }
                for (int idx = 0; idx < DetectUtils.getFaceCountNum(); idx++) {
                    tmp[0] = mMarks[faceindex][2 * idx];
                    tmp[1] = mMarks[faceindex][2 * idx + 1];
                    matrix.mapPoints(result, tmp);

                    target[faceindex][2 * idx] = result[0];
                    target[faceindex][2 * idx + 1] = result[1];
                }
            }
            return target;
        }
        return null;
    }

    public float[][] getConvert66Marks(float aspect) {
        Point point;
        if (m66Marks != null) {
            // target is the stored array itself, so the mapped values overwrite m66Marks and the
            // same object is returned; a later call maps the already converted coordinates again,
            // whereas getConvertMarks works on a copy.
            final float[][] target = m66Marks;
            point = calFinalPictureSize(aspect);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, mPreWidth, mPreHeight), new RectF(0, 0, point.x, point.y),
                    Matrix.ScaleToFit.CENTER);

            float[] tmp = new float[2];
            float[] result = new float[2];
            for (int faceIndex = 0; faceIndex < m66Marks.length; ++faceIndex) {
                // Rows with fewer than 66 x,y pairs are skipped and left unchanged.
                if (m66Marks[faceIndex] == null || m66Marks[faceIndex].length < 66 * 2) {
                    continue;
                }
                for (int idx = 0; idx < 66; idx++) {
                    tmp[0] = m66Marks[faceIndex][2 * idx];
                    tmp[1] = m66Marks[faceIndex][2 * idx + 1];
                    matrix.mapPoints(result, tmp);

                    target[faceIndex][2 * idx] = result[0];
                    target[faceIndex][2 * idx + 1] = result[1];
                }
            }
            return target;
        }
        return null;
    }

    public float[][] getConvert3DMarks(float aspect) {
        Point point;
        if (m3DMarks != null) {
            // Also converts in place on the stored array and returns it.
            final float[][] target = m3DMarks;
            point = calFinalPictureSize(aspect);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, mPreWidth, mPreHeight), new RectF(0, 0, point.x, point.y),
                    Matrix.ScaleToFit.CENTER);

            float[] tmp = new float[2];
            float[] result = new float[2];
            for (int faceIndex = 0; faceIndex < m3DMarks.length; ++faceIndex) {
                // Points are stored as x,y,z triples with stride 3; only x and y go through the 2D
                // matrix, and each z value is left as it was.
                if (m3DMarks[faceIndex] == null || m3DMarks[faceIndex].length < 66 * 3) {
                    continue;
                }
                for (int idx = 0; idx < 66; idx++) {
                    tmp[0] = m3DMarks[faceIndex][3 * idx];
                    tmp[1] = m3DMarks[faceIndex][3 * idx + 1];
                    matrix.mapPoints(result, tmp);

                    target[faceIndex][3 * idx] = result[0];
                    target[faceIndex][3 * idx + 1] = result[1];
                }
            }
            return target;
        }
        return null;
    }

    public float[][] getConvertTrans(float aspect) {
        Point point;
        if (mTran != null) {
            // Converts in place on mTran, like the 66 and 3D variants.
            final float[][] target = mTran;
            point = calFinalPictureSize(aspect);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, mPreWidth, mPreHeight), new RectF(0, 0, point.x, point.y),
                    Matrix.ScaleToFit.CENTER);

            float[] tmp = new float[2];
            float[] result = new float[2];
            for (int faceIndex = 0; faceIndex < mTran.length; ++faceIndex) {
                if (mTran[faceIndex] == null || mTran[faceIndex].length <= 0) {
                    continue;
                }
                // Takes any row length and maps length/2 pairs, so with an odd length the last
                // value is left unmapped.
                for (int idx = 0; idx < mTran[faceIndex].length / 2; idx++) {
                    tmp[0] = mTran[faceIndex][2 * idx];
                    tmp[1] = mTran[faceIndex][2 * idx + 1];
                    matrix.mapPoints(result, tmp);

                    target[faceIndex][2 * idx] = result[0];
                    target[faceIndex][2 * idx + 1] = result[1];
                }
            }
            return target;
        }
        return null;
    }

    /**
     * Gives callers the same size the converters map into, so output can be sized to match the
     * converted coordinates.
     */
    public Point getConvertPictureSize(float aspect) {
        return calFinalPictureSize(aspect);
    }

    /**
     * 根据比例计算最终图片大小
     */
    private Point calFinalPictureSize(float aspect) {
        int finalPictureWidth;
        int finalPictureHeight;
        // Orders the sides so the longer one becomes the width, e.g. a 3000x4000 picture becomes
        // width 4000, height 3000.
        if (mPictureWidth < mPictureHeight) {
            finalPictureHeight = mPictureWidth;
            finalPictureWidth = mPictureHeight;
        } else {
            finalPictureHeight = mPictureHeight;
            finalPictureWidth = mPictureWidth;
        }

        // With a zero aspect or a zero side, the oriented size is returned as is, without the
        // multiple-of-4 rounding.
        if (aspect != 0 && finalPictureWidth != 0 && finalPictureHeight != 0) {
            // aspect is height over width: keep the full height and derive the width; for
            // 4000x3000 with aspect 0.75 the width is 4000 and the size stays 4000x3000, while
            // aspect 1.0 gives 3000x3000.
            int temWidth = (int) (finalPictureHeight / aspect);
            int temHeight = finalPictureHeight;

            // If the derived width would exceed the picture, fix the width instead: aspect 0.5
            // gives width 6000 > 4000, so the height becomes 2000 and the result 4000x2000.
            if (temWidth > finalPictureWidth) {
                temHeight = (int) (finalPictureWidth * aspect);
                temWidth = finalPictureWidth;
            }

            if (temHeight <= finalPictureHeight) {
                finalPictureHeight = temHeight;
                finalPictureWidth = temWidth;
            }
            // Integer division rounds each side down to a multiple of 4, e.g. 2250 becomes 2248.
            finalPictureHeight = finalPictureHeight / 4 * 4;
            finalPictureWidth = finalPictureWidth / 4 * 4;
            return new Point(finalPictureWidth, finalPictureHeight);
        } else {
            return new Point(finalPictureWidth, finalPictureHeight);
        }
    }

    public void setPicOrientation(int orientation) {
        mPicOrientation = orientation;
    }

    public int getPicOrientation() {
        return mPicOrientation;
    }


    /**
     * Strengths and picture orientation are only stored; nothing in this class reads them apart
     * from their getters.
     */
    public void setSlimFaceStrength(float slimFaceStrength) {
        mSlimFaceStrength = slimFaceStrength;
    }

    public void setEnlargeEyeStrength(float enlargeEyeStrength) {
        mEnlargeEyeStrength = enlargeEyeStrength;
    }

    public float getSlimFaceStrength() {
        return mSlimFaceStrength;
    }

    public float getEnlargeEyeStrength() {
        return mEnlargeEyeStrength;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }
}
