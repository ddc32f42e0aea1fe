/*
 * Describes one media entry: its file path, id, bucket id and date added, plus UI flags such as
 * checked, loading and enabled. Subclasses change the kind of entry by overriding getType. Entries
 * sort newest first by date added and count as equal by file path. Only the four stored fields are
 * written to and read from a Parcel.
 */
package com.melnetor.gallery.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PhotoInfo implements Parcelable, Comparable<PhotoInfo> {
    public long date_added;
    public int _id;
    public int _bucket_id;
    public String _data;

    public Uri uri;
    public String mName;

    public boolean isChecked;
    public boolean isLoading;

    public boolean isDefaultPlaceholder = false;
    public boolean isShowPresetIcon = false;
    public boolean isEnable = true;

    /**
     * Always rebuilds a plain PhotoInfo, so a parcelled subclass such as CameraTypeInfo comes back
     * with getType returning TYPE_PHOTO.
     */
    public static final Creator<PhotoInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newPhotoInfoArray(i);
        }

        public PhotoInfo fromParcel(Parcel parcel) {
            return new PhotoInfo(parcel);
        }

        public PhotoInfo[] newPhotoInfoArray(int size) {
            return new PhotoInfo[size];
        }
    };

    public String getPath() {
        return _data;
    }

    public PhotoInfo() {
    }

    public int getType() {
        return Type.TYPE_PHOTO;
    }

    /**
     * Every entry fills one grid cell unless a subclass overrides this.
     */
    public int getSpanSize() {
        return 1;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the flags, uri and mName are not
     * restored and keep their defaults.
     */
    public PhotoInfo(Parcel parcel) {
        this.date_added = parcel.readLong();
        this._id = parcel.readInt();
        this._bucket_id = parcel.readInt();
        this._data = parcel.readString();
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isLoading(){
        return isLoading;
    }

    public void setLoading(boolean isLoading){
        this.isLoading = isLoading;
    }

    /**
     * Orders by date_added, newest first: with values 200 and 100, the 200 entry returns -1 and
     * sorts first. A null argument compares as equal.
     */
    @Override
    public int compareTo(PhotoInfo o) {
        if (o == null) {
            return 0;
        }
        if (this.date_added > o.date_added) {
            return -1;
        }
        if (this.date_added < o.date_added) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal only if both have the same non-empty _data path. An entry with no
        // path is equal only to itself. hashCode is overridden to match.
        if (o instanceof PhotoInfo) {
            return this.equals((PhotoInfo) o);
        }
        return super.equals(o);
    }

    private boolean equals(PhotoInfo photoInfo) {
        if (photoInfo == null) {
            return false;
        }

        if (photoInfo == this) {
            return true;
        }

        if (TextUtils.isEmpty(this._data) || TextUtils.isEmpty(photoInfo._data)) {
            return false;
        }

        return this._data.equals(photoInfo._data);
    }

    @Override
    public int hashCode() {
        // Matches equals: an entry with an empty path falls back to identity hashing, since it is
        // equal only to itself.
        return TextUtils.isEmpty(_data) ? super.hashCode() : _data.hashCode();
    }

    public static PhotoInfo build() {
        return new PhotoInfo();
    }

    /**
     * A null argument leaves the current path unchanged; returning this lets it chain after
     * build().
     */
    public PhotoInfo setData(String data) {
        if (data == null) {
            return this;
        }
        _data = data;
        return this;
    }

    /**
     * The base class returns TYPE_PHOTO, so this is true only where getType is overridden to
     * return TYPE_VIDEO.
     */
    public boolean isVideo(){
        return getType() == Type.TYPE_VIDEO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.date_added);
        parcel.writeInt(this._id);
        parcel.writeInt(this._bucket_id);
        parcel.writeString(this._data);
    }
}
