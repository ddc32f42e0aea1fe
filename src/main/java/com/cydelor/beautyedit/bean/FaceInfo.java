/*
 * Carries the four rectangles across a Parcel: writeToParcel writes face, eye1, eye2 and mouth in
 * that order, and CREATOR makes a new FaceInfo and reads each Rect back in that same order.
 */
package com.cydelor.beautyedit.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face in image pixels: the face box and the boxes of both eyes and the mouth.
 */
public class FaceInfo implements Parcelable {
    /**
     * Each field starts as an empty Rect rather than null, so a new instance can be written, or
     * read into, at once.
     */
    public Rect face = new Rect();
    public Rect eye1 = new Rect();
    public Rect eye2 = new Rect();
    public Rect mouth = new Rect();

    public FaceInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        face.writeToParcel(dest, flags);
        eye1.writeToParcel(dest, flags);
        eye2.writeToParcel(dest, flags);
        mouth.writeToParcel(dest, flags);
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            FaceInfo info = new FaceInfo();
            // The reads must keep the order of writeToParcel; swapping two would put one
            // rectangle's values into another field.
            info.face.readFromParcel(in);
            info.eye1.readFromParcel(in);
            info.eye2.readFromParcel(in);
            info.mouth.readFromParcel(in);
            return info;
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
