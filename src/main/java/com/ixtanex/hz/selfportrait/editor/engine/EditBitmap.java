package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FaceInfo;
import com.lanrovo.facedetect.FaceDetectEngine;
import com.lanrovo.facedetect.FaceResult;

/**
 * The old editor's image: its own copy of a bitmap, searched for faces by the face engine. Recycling
 * it frees the copy only, never the bitmap it was made from.
 */
public class EditBitmap {
    private Bitmap bitmap;

    public EditBitmap(Bitmap source) {
        bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** One FaceInfo, its face box set, for each face found; none for an image without faces. */
    public FaceInfo[] getFaces() {
        FaceResult result = FaceDetectEngine.detectFaces(null, bitmap);
        FaceInfo[] faces = new FaceInfo[result.faceCount];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new FaceInfo();
            faces[i].face.set(result.faceRects[i]);
        }
        return faces;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
