package com.cydelor.particlelib.bean;

import java.util.List;

/** A particle effect's config.json: the particle kinds it emits, each with its image. */
public class ImageParticleBean {
    private List<ImageParticleAttribute> particleAttribute;

    public List<ImageParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }
}
