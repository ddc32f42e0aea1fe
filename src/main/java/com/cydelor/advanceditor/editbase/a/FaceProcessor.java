/*
 * Abstract base for face detection on one bitmap at a time: subclasses detect through
 * processBitmap, expose the face rect, accept updated FaceInfo and reset, and set the protected
 * ready flag that getReady reports.
 */
package com.cydelor.advanceditor.editbase.a;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.beautyedit.bean.FaceInfo;

public abstract class FaceProcessor {
    protected boolean ready;

    public boolean getReady() {
        return ready;
    }

    // 获取当前图片的人脸检测结果
    public abstract Rect getFaceRect();

    // 对当前输入图片进行人脸检测
    public abstract void processBitmap(Bitmap bitmap);

    // 更新当前图片的人脸检测结果
    public abstract void updateFaceInfo(FaceInfo faceInfo);

    // 重置人脸
    public abstract void reset();

    // 判断是否有人脸
    public abstract boolean hasFace();
}
