/*
 * Builds FaceInfo rectangles for the face, both eyes and the mouth from fixed proportions.
 * createFaceInfo scales them from two eye points and a mouth point, while createDefaultFaceInfo
 * centres a square face in the image when no points are available. All of the arithmetic is
 * integer, so every division truncates.
 */
package com.cydelor.beautyedit.util;

import android.graphics.Rect;

import com.cydelor.beautyedit.bean.FaceInfo;

public class FaceInfoFactory {
    public static FaceInfo createFaceInfo( int x1, int y1, int x2, int y2, int xm, int ym ) {
        // After the branch below, x1 is never smaller than x2. eye1 is then centred on (x2, y1)
        // and eye2 on (x1, y2).
        int tmp;
        // check for put right eye in rigth, left in left
        if (x1 > x2) {
            tmp = y2;
            y2 = y1;
            y1 = tmp;
        } else {
            tmp = x2;
            x2 = x1;
            x1 = tmp;
        }

        FaceInfo faceInfo = new FaceInfo();
        // The face is twice the eye gap wide and twice the eye-to-mouth distance high. Example:
        // eyes at x 100 and 200 with y 100, and the mouth at (150, 200), give a 200x200 face at
        // faceX 50 and faceY 100-45=55, that is (50,55,250,255). The eyes are 60x50, and the mouth
        // is (100,175,200,225).
        int faceWidth = (x1 - x2) * 2;
        int faceHeight = (ym - y1) * 2;
        int faceX = x2 - faceWidth / 4;
        int faceY = y1 - faceHeight * 9 / 40;
        faceInfo.face = new Rect(faceX, faceY, faceX + faceWidth, faceY + faceHeight);

        int eyeWidth = faceWidth * 6 / 20;
        int eyeHeight = faceHeight * 5 / 20;
        // eye1
        faceInfo.eye1 = new Rect(x2 - eyeWidth / 2, y1 - eyeHeight / 2, x2 + eyeWidth / 2, y1 + eyeHeight / 2);
        // eye2
        faceInfo.eye2 = new Rect(x1 - eyeWidth / 2, y2 - eyeHeight / 2, x1 + eyeWidth / 2, y2 + eyeHeight / 2);
        // mouth
        int mouthWidth = faceWidth * 1 / 2;
        int mouthHeight = faceHeight * 1 / 4;
        faceInfo.mouth = new Rect(xm - mouthWidth / 2, ym - mouthHeight / 2, xm + mouthWidth / 2, ym + mouthHeight / 2);
        return faceInfo;
    }

    public static FaceInfo createDefaultFaceInfo( int imgWidth, int imgHeight ) {
        FaceInfo faceInfo = new FaceInfo();

        // The face is half the shorter side and centred. For an 800x600 image it is a 300-pixel
        // square at (250,150), with 90x75 eyes at (280,180) and (430,180) and a 150x75 mouth at
        // (325,345).
        int zz = Math.min(imgWidth, imgHeight);
        int faceWidth = zz / 2;
        int faceHeight = zz / 2;
        int faceX = (imgWidth - faceWidth) / 2;
        int faceY = (imgHeight - faceHeight) / 2;

        faceInfo.face = new Rect(faceX, faceY, faceX + faceWidth, faceY + faceHeight);

        int eyeWidth = faceWidth * 6 / 20;
        int eyeHeight = faceHeight * 5 / 20;
        // eye1
        faceInfo.eye1 = new Rect(faceX + faceWidth * 2 / 20, faceY + faceHeight * 2 / 20, faceX + faceWidth * 2 / 20 + eyeWidth, faceY + faceHeight * 2 / 20 + eyeHeight);
        // eye2
        faceInfo.eye2 = new Rect(faceX + faceWidth * 12 / 20, faceY + faceHeight * 2 / 20, faceX + faceWidth * 12 / 20 + eyeWidth, faceY + faceHeight * 2 / 20 + eyeHeight);
        // mouth
        int mouthWidth = faceWidth * 1 / 2;
        int mouthHeight = faceHeight * 1 / 4;
        faceInfo.mouth = new Rect(faceX + faceWidth * 1 / 4, faceY + faceHeight * 13 / 20, faceX + faceWidth * 1 / 4 + mouthWidth, faceY + faceHeight * 13 / 20 + mouthHeight);
        return faceInfo;
    }
}
