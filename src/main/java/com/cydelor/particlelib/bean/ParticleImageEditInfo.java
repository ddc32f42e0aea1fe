/*
 * A plain holder for one entry of the editor's particle list, filled through its setters.
 * particleBean starts null and stays null until setParticleBean is called, so readers of
 * getParticleBean must allow for null. The two thumbnailLess paths can be set but no getter reads
 * them back.
 */
package com.cydelor.particlelib.bean;

/**
 * One particle effect of the photo editor's list: its name, its config file, its thumbnails and
 * the particle description read from the config.
 */
public class ParticleImageEditInfo {
    private String name;
    /**
     * The config file's path as a string, kept apart from the parsed particleBean.
     */
    private String particleConfig;
    private String thumbnailPath;
    private String thumbnailLessNormalPath;
    private String thumbnailLessSelectedPath;
    private ImageParticleBean particleBean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticleConfig() {
        return particleConfig;
    }

    public void setParticleConfig(String particleConfig) {
        this.particleConfig = particleConfig;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setThumbnailLessNormalPath(String thumbnailLessNormalPath) {
        this.thumbnailLessNormalPath = thumbnailLessNormalPath;
    }

    public void setThumbnailLessSelectedPath(String thumbnailLessSelectedPath) {
        this.thumbnailLessSelectedPath = thumbnailLessSelectedPath;
    }

    public ImageParticleBean getParticleBean() {
        return particleBean;
    }

    public void setParticleBean(ImageParticleBean particleBean) {
        this.particleBean = particleBean;
    }
}
