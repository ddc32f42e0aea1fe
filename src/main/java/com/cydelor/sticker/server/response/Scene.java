/*
 * Holds one scene entry and can travel as a Parcelable or be serialized. Identity comes from
 * sceneId alone, both in equals and in hashCode. As a result, objects from createById compare
 * equal to fully filled scenes that share the id. Only the name, icon, isNew and sceneId fields
 * are written to a Parcel. materialID and gmtModified are not written, so a scene restored from a
 * Parcel has null and 0 in them.
 */
package com.cydelor.sticker.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class Scene implements Parcelable, Serializable {

    public static final int MY_SCENE_ID = -1;
    public static final int HOT_SCENE_ID = 150;

    public static final String LOCAL_SCENE_NAME = "HOT";
    public static final String LOCAL_PROMOTION_NAME = "promotion";
    public static final String LOCAL_SCENE_ICON = "local_scene_icon";

    /**
     * Scene 表情对应的id
     */
    private String[] materialID;
    private int sceneId;
    private int isNew;
    private String sceneIcon;
    private String sceneName;
    private long gmtModified;

    public Scene() {
    }

    public Scene(int sceneId, String sceneName, String sceneIcon, int isNew) {
        this.sceneName = sceneName;
        this.sceneIcon = sceneIcon;
        this.isNew = isNew;
        this.sceneId = sceneId;
    }

    /**
     * isTest needs both the id -100 and the name "Test", so another scene that uses id -100 under
     * a different name is not a test scene.
     */
    public static Scene createTest() {
        return new Scene(-100, "Test", Scene.LOCAL_SCENE_ICON, 1);
    }

    public boolean isTest() {
        return getSceneId() == -100 && "Test".equals(getSceneName());
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneIcon() {
        return sceneIcon;
    }

    public void setSceneIcon(String sceneIcon) {
        this.sceneIcon = sceneIcon;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String[] getMaterialID() {
        return materialID;
    }

    public void setMaterialID(String[] materialID) {
        this.materialID = materialID;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "materialID=" + Arrays.toString(materialID) +
                ", scene_id=" + sceneId +
                ", is_new=" + isNew +
                ", scene_icon='" + sceneIcon + '\'' +
                ", scene_name='" + sceneName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Scene) {
            // equals compares sceneId only, and hashCode uses the same field.
            return ((Scene) obj).getSceneId() == this.getSceneId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return sceneId;
    }

    /**
     * Only sceneId is set; because equals looks at that field alone, the result can find the
     * matching scene in lists and hash-based collections.
     */
    public static Scene createById(int id) {
        Scene scene = new Scene();
        scene.sceneId = id;
        return scene;
    }

    public boolean isFakeSticker() {
        return "FAKE".equals(sceneId);
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in Scene(Parcel): name, icon, isNew, sceneId;
        // changing one side alone mixes up the fields.
        dest.writeString(this.sceneName);
        dest.writeString(this.sceneIcon);
        dest.writeInt(this.isNew);
        dest.writeInt(this.sceneId);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected Scene(Parcel in) {
        this.sceneName = in.readString();
        this.sceneIcon = in.readString();
        this.isNew = in.readInt();
        this.sceneId = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild Scene instances and arrays from a
     * Parcel.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
