/*
 * Parcelable layer record holding a type string, a path and an optional replacement path;
 * AnimationInfo matches the type against "audio", "lottie" and "overlay_video" to find layer
 * paths.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LayersBean implements Parcelable {

    private String type;            // MV分层中的layer类型
    private String path;
    private String replacePath;     // 图片如果有替换, 替换的图片路径

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReplacePath() {
        return replacePath;
    }

    public void setReplacePath(String path) {
        this.replacePath = path;
    }

    /**
     * Writes the type, then the path, then replacePath; the Parcel constructor reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.path);
        dest.writeString(this.replacePath);
    }

    public LayersBean() {
    }

    /**
     * Read order must stay in step with writeToParcel, or the fields swap values.
     */
    protected LayersBean(Parcel in) {
        this.type = in.readString();
        this.path = in.readString();
        this.replacePath = in.readString();
    }

    /**
     * Lets AnimationInfo rebuild its layer list with Parcel.createTypedArrayList.
     */
    public static final Parcelable.Creator<LayersBean> CREATOR = new Parcelable.Creator<LayersBean>() {
        @Override
        public LayersBean createFromParcel(Parcel source) {
            return new LayersBean(source);
        }

        @Override
        public LayersBean[] newArray(int size) {
            return new LayersBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
