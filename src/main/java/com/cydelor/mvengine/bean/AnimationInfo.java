/*
 * Parcelable description of an animation: root path, size, duration, fps, version, layers, static
 * elements and an apply-to-all-filter flag. writeToParcel and the Parcel constructor must keep the
 * same field order. Layer lookups return the first layer whose type string matches, joining
 * rootPath to that layer's path.
 */
package com.cydelor.mvengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnimationInfo implements Parcelable {
    public String rootPath;
    public int width;
    public int height;
    public int duration;
    public int fps;
    public float version;
    private List<StaticElement> elements;
    private List<LayersBean> layers;
    /**
     * Defaults to true and goes into the Parcel as the int 1 or 0.
     */
    private boolean apply_all_filter = true;
    /**
     * Not written to the Parcel, so an instance read back from one has this flag true again; it
     * sets the order used by excludeImageTypeElement.
     */
    private transient boolean reverseSort = true;

    public AnimationInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with layers before elements;
     * changing one side without the other shifts every later field.
     */
    protected AnimationInfo(Parcel in) {
        rootPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        fps = in.readInt();
        version = in.readFloat();
        layers = in.createTypedArrayList(LayersBean.CREATOR);
        elements = in.createTypedArrayList(StaticElement.CREATOR);
        // Only the value 1 maps to true; any other int reads as false.
        apply_all_filter = in.readInt() == 1? true:false;
    }

    public static final Creator<AnimationInfo> CREATOR = new Creator<AnimationInfo>() {
        @Override
        public AnimationInfo createFromParcel(Parcel in) {
            return new AnimationInfo(in);
        }

        @Override
        public AnimationInfo[] newArray(int size) {
            return new AnimationInfo[size];
        }
    };

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public List<StaticElement> getElements() {
        return elements;
    }

    public void setElements(List<StaticElement> elements) {
        this.elements = elements;
    }

    public List<LayersBean> getLayers() {
        return layers;
    }

    public void setLayers(List<LayersBean> layers) {
        this.layers = layers;
    }

    public boolean isApplyAllFilter() {
        return apply_all_filter;
    }

    public void setApplyAllFilter(boolean isApplyAllFilter) {
        this.apply_all_filter = isApplyAllFilter;
    }

    public void setReverseSort(boolean reverse) {
        this.reverseSort = reverse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rootPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.duration);
        dest.writeInt(this.fps);
        dest.writeFloat(this.version);
        dest.writeTypedList(layers);
        dest.writeTypedList(elements);
        dest.writeInt(apply_all_filter? 1:0);
    }

    /**
     * Replaces the list with a new one that leaves out IMAGE elements. With reverseSort (the
     * default), the kept elements also end up reversed: [A(image), B, C] becomes [C, B], or [B, C]
     * when the flag is false. A null list is left as it is.
     */
    public void excludeImageTypeElement() {
        if (elements == null) {
            return;
        }
        List<StaticElement> element = new ArrayList<StaticElement>();
        if (reverseSort) {
            for (int i = elements.size() - 1; i >= 0; i--) {
                StaticElement e = elements.get(i);
                if (e.getType() != StaticElementType.IMAGE) {
                    element.add(e);
                }
            }
        } else {
            for (int i = 0; i < elements.size(); i++) {
                StaticElement e = elements.get(i);
                if (e.getType() != StaticElementType.IMAGE) {
                    element.add(e);
                }
            }
        }
        elements = element;
    }

    /**
     * Returns the first audio layer, or null when there are no layers or no audio layer.
     */
    public LayersBean getAudioLayer() {
        if (layers == null) {
            return null;
        }

        for (LayersBean layer : layers) {
            if ("audio".equals(layer.getType())) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Plain string concatenation adds no separator, so rootPath must end with one unless the layer
     * path starts with one; a null rootPath produces text beginning with "null".
     */
    public String getMusicPath() {
        if (layers == null) {
            return null;
        }
        for (LayersBean layer : layers) {
            if ("audio".equals(layer.getType())) {
                return rootPath + layer.getPath();
            }
        }
        return null;
    }

    /**
     * Same lookup as getMusicPath, for the first "lottie" layer.
     */
    public String getLottiePath() {
        if (layers == null) {
            return null;
        }
        for (LayersBean layer : layers) {
            if ("lottie".equals(layer.getType())) {
                return rootPath + layer.getPath();
            }
        }
        return null;
    }

    /**
     * Same lookup, for the first "overlay_video" layer.
     */
    public String getVideoPath() {
        if (layers == null) {
            return null;
        }
        for (LayersBean layer : layers) {
            if ("overlay_video".equals(layer.getType())) {
                return rootPath + layer.getPath();
            }
        }
        return null;
    }
}
