/*
 * Holds the data for one non-animated sticker element: identifiers, a type string, local image
 * paths, blur and filter settings, plus bitmaps and a filter object that exist only at runtime.
 * Instances cross process or component boundaries as a Parcelable, so the Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. The bitmaps and the filter
 * object are never written to the parcel. Equality and hashing depend only on imageId,
 * localImageSrcPath and localImageTargetPath. Path and bitmap lookups choose by priority: effect
 * image, then target, then source.
 */
package com.cydelor.mvengine.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnetor.util.BitmapUtils;

/**
 * Function:无动画贴图
 */
public class StaticElement implements Parcelable {
    /**
     * Written with writeFloatArray and read back with createFloatArray, so a null array survives
     * the round trip.
     */
    private float[] contentSize;

    private String id;

    private String imageId;
    private String keyPath;
    private String mediaId;

    /**
     * 类型：media、image 两种
     */
    private String type;
    private String imageName;

    private StaticAnimation animation;

    /**
     * Defaults to NONE, but it can become null after unparceling, because -1 in the parcel stands
     * for null.
     */
    private MediaLayerType mediaLayerType = MediaLayerType.NONE;


    public String localImageSrcPath;
    /**
     * Defaults to the empty string rather than null. getImagePath and valideTargetImage treat
     * empty as absent, but equals does not: "" never equals null there.
     */
    private String localImageTargetPath = "";

    private String rootPath;

    private String refid;
    private int blur;
    private String localImageEffectPath = "";
    private String filterPath;
    /**
     * Defaults to 1.0f when no strength has been set.
     */
    private float filterStrength = 1.0f;

    /**
     * Not parceled, so an unparceled copy always has a null filter.
     */
    private transient Object filter;
    private boolean modelEffect = false;

    public StaticElement() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every following read.
     */
    protected StaticElement(Parcel in) {
        contentSize = in.createFloatArray();
        id = in.readString();
        imageId = in.readString();
        keyPath = in.readString();
        mediaId = in.readString();
        type = in.readString();
        imageName = in.readString();
        animation = in.readParcelable(StaticAnimation.class.getClassLoader());
        int mediaTypeInt = in.readInt();
        // A non-negative value is an ordinal that indexes values(), so reordering the
        // MediaLayerType constants changes what already-parceled data decodes to.
        mediaLayerType = (mediaTypeInt == -1 ? null : MediaLayerType.values()[mediaTypeInt]);
        localImageSrcPath = in.readString();
        localImageTargetPath = in.readString();
        rootPath = in.readString();
        refid = in.readString();
        blur = in.readInt();
        localImageEffectPath = in.readString();
        filterPath = in.readString();
        filterStrength = in.readFloat();
        // Only 1 gives true. Any other int gives false.
        modelEffect = in.readInt() == 1 ? true : false;
    }

    /**
     * hashCode is overridden alongside this equals.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is already false for null, so the null test adds nothing to the result.
        if (obj != null && obj instanceof StaticElement) {
            StaticElement element = (StaticElement) obj;

            // imageId and localImageSrcPath may be null on either element.
            if (TextUtils.equals(imageId, element.imageId)
                    && TextUtils.equals(localImageSrcPath, element.localImageSrcPath)) {
                // Two non-null target paths compare by content, two nulls count as equal, and one
                // null against a non-null is unequal. Example: "" against null returns false.
                if (localImageTargetPath != null && element.localImageTargetPath != null) {
                    return localImageTargetPath.equals(element.localImageTargetPath);
                } else if (localImageTargetPath == null && element.localImageTargetPath == null) {
                    return true;
                }
                return false;
            }

            return false;
        }

        // obj is either null or not a StaticElement here, so Object's identity check always
        // returns false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal elements get equal hashes.
        // A null field contributes 0, so all three null gives 0.
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (localImageSrcPath != null ? localImageSrcPath.hashCode() : 0);
        result = 31 * result + (localImageTargetPath != null ? localImageTargetPath.hashCode() : 0);
        return result;
    }

    public float[] getContentSize() {
        return contentSize;
    }

    public void setContentSize(float[] mContentSize) {
        this.contentSize = mContentSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        this.id = mId;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String mKeyPath) {
        this.keyPath = mKeyPath;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String mImageId) {
        this.imageId = mImageId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public StaticElementType getType() {

        // A null type falls back to IMAGE.
        if (type == null) {
            return StaticElementType.IMAGE;

        }
        StaticElementType tempType = StaticElementType.IMAGE;
        // Matching is exact and case-sensitive. "media" gives MEDIA, while "Media" or any other
        // unknown string falls through to the IMAGE default.
        switch (type) {
            case "media":
                tempType = StaticElementType.MEDIA;
                break;
            case "image":
                tempType = StaticElementType.IMAGE;
                break;
            default:
                break;
        }
        return tempType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String mImageName) {
        this.imageName = mImageName;
    }

    public String getImagePath() {
        // Null or empty target path falls back to the source path, which may itself be null.
        if (TextUtils.isEmpty(localImageTargetPath)) {
            return localImageSrcPath;
        } else {
            return localImageTargetPath;
        }
    }

    public String getLocalImageSrcPath() {
        return localImageSrcPath;
    }

    public void setLocalImageSrcPath(String mLocalImageSrcPath) {
        localImageSrcPath = mLocalImageSrcPath;
    }

    public String getLocalImageTargetPath() {
        return localImageTargetPath;
    }

    public void setLocalImageTargetPath(String localImageTargetPath) {
        this.localImageTargetPath = localImageTargetPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }


    public MediaLayerType getMediaLayerType() {
        return mediaLayerType;
    }

    public void setMediaLayerType(MediaLayerType mediaLayerType) {
        this.mediaLayerType = mediaLayerType;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public String getLocalImageEffectPath() {
        return localImageEffectPath;
    }

    public void setLocalImageEffectPath(String localImageEffectPath) {
        this.localImageEffectPath = localImageEffectPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    public void setFilterStrength(float filterStrength) {
        this.filterStrength = filterStrength;
    }


    /**
     * Runtime-only bitmaps that are not parceled. Any copy made through a Parcel starts with both
     * set to null.
     */
    private transient Bitmap bitmap = null;
    private transient Bitmap transBmp = null;


    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getTransBmp() {
        return transBmp;
    }

    public void setTransBmp(Bitmap transBmp) {
        this.transBmp = transBmp;
    }

    public Object getFilter() {
        return filter;
    }

    public void setFilter(Object filter) {
        this.filter = filter;
    }

    public boolean isModelEffect() {
        return modelEffect;
    }

    public void setModelEffect(boolean modelEffect) {
        this.modelEffect = modelEffect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeFloatArray(contentSize);
        dest.writeString(id);
        dest.writeString(imageId);
        dest.writeString(keyPath);
        dest.writeString(mediaId);
        dest.writeString(type);
        dest.writeString(imageName);
        dest.writeParcelable(animation, flags);
        // Null is encoded as -1; otherwise the enum ordinal is written.
        dest.writeInt(mediaLayerType == null ? -1 : mediaLayerType.ordinal());
        dest.writeString(localImageSrcPath);
        dest.writeString(localImageTargetPath);
        dest.writeString(rootPath);
        dest.writeString(refid);
        dest.writeInt(blur);
        dest.writeString(localImageEffectPath);
        dest.writeString(filterPath);
        dest.writeFloat(filterStrength);
        // The boolean is stored as 1 or 0 and decoded by comparing with 1.
        dest.writeInt(modelEffect ? 1 : 0);
    }

    public static final Creator<StaticElement> CREATOR = new Creator<StaticElement>() {
        @Override
        public StaticElement createFromParcel(Parcel in) {
            // Rebuilds the element through the Parcel constructor.
            return new StaticElement(in);
        }

        @Override
        public StaticElement[] newArray(int size) {
            return new StaticElement[size];
        }
    };

    /**
     * 获取有效的贴图路径，优先级：特效贴图>原素材贴图
     */
    public String getValideImagePath() {
        // The effect image wins over the target image. Unlike getImagePath, this method never
        // falls back to localImageSrcPath and returns null when both paths are null or empty.
        if (valideEffectImage()) {
            return localImageEffectPath;
        }
        if (valideTargetImage()) {
            return localImageTargetPath;
        }
        return null;
    }

    public boolean valideTargetImage() {
        return !TextUtils.isEmpty(localImageTargetPath);
    }

    public boolean valideEffectImage() {
        return !TextUtils.isEmpty(localImageEffectPath);
    }

    /**
     * 获取有效的bitmap
     */
    public Bitmap getValideBitmap() {
        // Prefers transBmp when BitmapUtils.isUsable accepts it; otherwise returns bitmap, which
        // may be null.
        if (BitmapUtils.isUsable(transBmp)) {
            return transBmp;
        } else {
            return bitmap;
        }
    }

}
