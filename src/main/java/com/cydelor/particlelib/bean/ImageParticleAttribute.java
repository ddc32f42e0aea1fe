package com.cydelor.particlelib.bean;

/** One particle kind of an effect's config; imageName is the picture each particle shows. */
public class ImageParticleAttribute {
    private String imageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
