/*
 * Serializable holder for a sticker message: resource and scene ids, download, share and GIF URLs,
 * copywriting text, a name, a type and a day string. The enabled flag is stored as an int but set
 * and read as a boolean. isZipType decides from the URL's ending whether it points to an archive.
 */
package com.cydelor.sticker.server.response;

import java.io.Serializable;

public class StickerMessage implements Serializable {

    private String url;
    private int resId;
    private String shareUrl;
    private String gifUrl;
    private String copyWriting;
    /**
     * setEnable writes 1 or 0, and isEnable is true only for exactly 1, so any other stored value,
     * such as 2 from deserialized data, reads as disabled.
     */
    private int enable;
    private String resType;
    private String resName;
    private String day;
    private int sceneId;

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getCopyWriting() {
        return copyWriting;
    }

    public void setCopyWriting(String copyWriting) {
        this.copyWriting = copyWriting;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ? 1 : 0;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * A case-sensitive suffix test without a dot: "a.zip" and "a.7z" match, "a.ZIP" does not, and
     * "file7z" also matches.
     */
    public boolean isZipType() {
        return url != null && (url.endsWith("7z") || url.endsWith("zip"));
    }

}
