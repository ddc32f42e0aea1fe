/*
 * Lazily created singleton holding editor settings: a platform id that defaults to 114 and a
 * locale that starts as null. init() reads the context from EditConfig's singleton, so that
 * context must already be set. It then hands the context to the shop directory setup, the edit
 * utilities, the particle library and the resource parser, in that order.
 */
package com.cydelor.advanceditor.editbase;

import android.content.Context;

import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceditor.editbase.util.EditUtilInitializer;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.BZResourceParserUtil;

import java.util.Locale;

/**
 * 编辑器配置(ID、locale)
 */
public class EditBaseConfig {
    private static EditBaseConfig instance;
    private String tag = "";
    private Locale locale = null;
    private int platformId = 114;
    private int mode = 0;

    private EditBaseConfig() {}

    public static EditBaseConfig getInstance() {
        if (null == instance) {
            instance = new EditBaseConfig();
        }
        return instance;
    }

    public EditBaseConfig init() {
        Context context = EditConfig.getInstance().context;
        ShopResourcePaths.initDirs(context);
        EditUtilInitializer.init(context);
        BZParticleUtil.init(context, EditConfig.getInstance().isEnabled());
        BZResourceParserUtil.init(context);
        return this;
    }

    public int getPlatformId() {
        return platformId;
    }

    /**
     * Returns this so calls can chain, as in getInstance().setPlatformId(id).init().
     */
    public EditBaseConfig setPlatformId(int resourceId) {
        this.platformId = resourceId;
        return this;
    }

    public Locale getLocale() {
        return locale;
    }
}
