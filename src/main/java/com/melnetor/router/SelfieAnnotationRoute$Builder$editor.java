/*
 * Maps three crop-related route keys to fully qualified activity class names, returned by build,
 * or null for any other key.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

/**
 * 路由表：路由键 -> Activity 类名
 */
public class SelfieAnnotationRoute$Builder$editor implements IProvider {
    private HashMap routes = new HashMap();

    public SelfieAnnotationRoute$Builder$editor() {
        routes.put("image_fixed_crop", "com.cydelor.editor.crop.CropActivity");
        routes.put("guideline_fixed_crop_blur", "com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity");
        routes.put("guideline_fixed_crop", "com.cydelor.editor.fixedcrop.GuidelineFixedCropActivity");

    }

    @Override
    public String build(String key) {
        // An unmatched key returns null from get.
        if (null != routes && !routes.isEmpty())
            return (String) routes.get(key);
        else
            return null;
    }
}
