/*
 * Maps the same thirteen route keys to the same activity class names as
 * SelfieAnnotationRoute$Builder$app. The constructor fills a raw HashMap once. build returns the
 * class name for a key, or null when the key is not present.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

/**
 * 路由表：路由键 -> Activity 类名
 */
public class SelfieAnnotationRoute$Builder implements IProvider {
    /**
     * Raw-typed map from route key to class name; build casts each value back to String.
     */
    private HashMap routes = new HashMap();

    public SelfieAnnotationRoute$Builder() {
        routes.put("editor", "com.melnetor.selfie.editor.advance.AdvanceEditorActivity");
        routes.put("shop", "com.melnetor.shop.ShopActivity");
        routes.put("web/share", "com.melnetor.share.WebShareActivity");
        routes.put("main", "com.melnetor.main.MainActivity");
        routes.put("subsribeact", "com.melnetor.selfie.subscribe.SubscribeActivity");
        routes.put("preedit", "com.melnetor.selfie.editor.PreEditorActivity");
        routes.put("SettingWebActivity", "com.melnetor.selfie.setting.SettingWebActivity");
        routes.put("dispatchact", "com.melnetor.selfie.DispatchActivity");
        routes.put("collageedit", "com.melnetor.selfie.editor.CollageActivity");
        routes.put("shop_combine", "com.melnetor.shop.ShopCombineActivity");
        routes.put("share", "com.melnetor.share.ShareActivity");
        routes.put("camera", "com.melnetor.selfie.camera.CameraActivity");
        routes.put("gallery", "com.melnetor.gallery.GalleryActivityExtend");

    }

    @Override
    public String build(String key) {
        // The map is filled in the constructor, so the lookup branch is the one taken; a key
        // missing from the table, such as "Editor" with a capital E, yields null.
        if (null != routes && !routes.isEmpty())
            return (String) routes.get(key);
        else
            return null;
    }
}
