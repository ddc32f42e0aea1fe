/*
 * Parcelable record of an animation's name, local resource directory and int type, with plain
 * getters and setters; writeToParcel and the Parcel constructor move the three fields in the same
 * order.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticAnimation implements Parcelable {
    public static final Creator<StaticAnimation> CREATOR = new Creator<StaticAnimation>() {
        @Override
        public StaticAnimation createFromParcel(Parcel source) {
            return new StaticAnimation(source);
        }

        @Override
        public StaticAnimation[] newArray(int size) {
            return new StaticAnimation[size];
        }
    };
    private String name;                //动画名
    private String resourceDirectory;   //动画本地存放路径
    private int type;                   // 动画类型

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceDirectory() {
        return resourceDirectory;
    }

    public void setResourceDirectory(String resourceDirectory) {
        this.resourceDirectory = resourceDirectory;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here (name, directory, type) is the layout the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.resourceDirectory);
        dest.writeInt(this.type);
    }

    public StaticAnimation() {
    }

    /**
     * Must read the two strings before the int, matching writeToParcel; any reordering corrupts
     * every field.
     */
    protected StaticAnimation(Parcel in) {
        this.name = in.readString();
        this.resourceDirectory = in.readString();
        this.type = in.readInt();
    }
}
