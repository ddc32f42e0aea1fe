/*
 * Builds and trims the rectangles of a FaceInfo: the face box, two eyes and a mouth.
 * createDefaultFace places a square face in the middle of an image and puts the features at fixed
 * fractions of its side. createFaceFromPoints works the other way, from two eye centers and a
 * mouth center out to a face box. clampToBounds then cuts each rectangle in place to the image
 * area.
 */
package com.cydelor.advanceeditor.face;

import android.graphics.Rect;

import com.cydelor.beautyedit.bean.FaceInfo;

public class FacePointUtils {
    /**
     * The face is a square half the shorter side, and features sit at twentieths of it. Example,
     * 800x600: faceSize 300, face (250,150,550,450), eye1 (280,180,370,255), eye2
     * (430,180,520,255), mouth (325,345,475,420).
     */
    public static FaceInfo createDefaultFace(int imageWidth, int imageHeight) {
        FaceInfo faceInfo = new FaceInfo();

        // default size, half of the shorter side
        int faceSize = Math.min(imageWidth, imageHeight) / 2;

        // default position
        int facePosX = (imageWidth - faceSize) / 2;
        int facePosY = (imageHeight - faceSize) / 2;

        // face bounds, centered in the image
        faceInfo.face = new Rect(
                facePosX,
                facePosY,
                facePosX + faceSize,
                facePosY + faceSize);

        // left eye
        int eyeWidth = faceSize * 6 / 20;
        int eyeHeight = faceSize * 5 / 20;
        int eyeMarginX = faceSize * 2 / 20;
        int eyeMarginY = faceSize * 2 / 20;
        int eye1X = facePosX + eyeMarginX;
        int eye1Y = facePosY + eyeMarginY;
        faceInfo.eye1 = new Rect(
                eye1X,
                eye1Y,
                eye1X + eyeWidth,
                eye1Y + eyeHeight);

        // right eye
        int eye2Offset = faceSize * 12 / 20;
        int eye2X = eye2Offset + facePosX;
        faceInfo.eye2 = new Rect(
                eye2X,
                eye1Y,
                eye2X + eyeWidth,
                eye1Y + eyeHeight);

        // mouth
        int mouthWidth = faceSize / 2;
        int mouthHeight = faceSize / 4;

        int mouthX = facePosX + faceSize / 4;
        int mouthY = facePosY + faceSize * 13 / 20;

        faceInfo.mouth = new Rect(
                mouthX,
                mouthY,
                mouthX + mouthWidth,
                mouthY + mouthHeight);

        return faceInfo;
    }

    /**
     * The face width is twice the eye distance and the face height is twice the drop from the left
     * eye to the mouth. Example, eyes (100,200) and (200,200), mouth (150,300): face
     * (50,155,250,355), eye1 (70,175,130,225), mouth (100,275,200,325).
     */
    public static FaceInfo createFaceFromPoints(int x1, int y1, int x2, int y2, int mx, int my) {
        int eye1X;
        int eye1Y;
        int eye2X;
        int eye2Y;

        // Order the eyes so eye1 is always the one with the smaller x; on a tie the given order is
        // kept.
        if (x1 > x2) {
            eye1X = x2;
            eye1Y = y2;
            eye2X = x1;
            eye2Y = y1;
        } else {
            eye1X = x1;
            eye1Y = y1;
            eye2X = x2;
            eye2Y = y2;
        }

        FaceInfo faceInfo = new FaceInfo();

        int faceWidth = eye2X - eye1X;
        faceWidth *= 2;
        int faceHeight = my - eye1Y;
        faceHeight *= 2;

        int faceX = eye1X - faceWidth / 4;
        int faceY = eye1Y - faceHeight * 9 / 40;

        faceInfo.face = new Rect(faceX, faceY, faceX + faceWidth, faceY + faceHeight);

        int eyeWidth = faceWidth * 6 / 20;
        int eyeHeight = faceHeight * 5 / 20;

        int mouthWidth = faceWidth * 1 / 2;
        int mouthHeight = faceHeight * 1 / 4;

        faceInfo.eye1 = new Rect(eye1X - eyeWidth / 2, eye1Y - eyeHeight / 2, eye1X + eyeWidth / 2, eye1Y + eyeHeight / 2);
        faceInfo.eye2 = new Rect(eye2X - eyeWidth / 2, eye2Y - eyeHeight / 2, eye2X + eyeWidth / 2, eye2Y + eyeHeight / 2);
        faceInfo.mouth = new Rect(mx - mouthWidth / 2, my - mouthHeight / 2, mx + mouthWidth / 2, my + mouthHeight / 2);

        return faceInfo;
    }

    /**
     * Rect.intersect only changes a rectangle that overlaps the bounds; one lying wholly outside
     * is left as it was. The bounds end at width-1 and height-1.
     */
    public static void clampToBounds(int imageWidth, int imageHeight, FaceInfo faceInfo) {
        Rect bounds = new Rect(0, 0, imageWidth - 1, imageHeight - 1);

        faceInfo.face.intersect(bounds);
        faceInfo.eye1.intersect(bounds);
        faceInfo.eye2.intersect(bounds);
        faceInfo.mouth.intersect(bounds);
    }
}
