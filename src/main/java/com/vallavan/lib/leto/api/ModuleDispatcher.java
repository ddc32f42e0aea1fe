/*
 * Routes a game's API calls by name to one of six JS modules, all built once here with the same
 * context and, for five of them, the same game settings. dispatch scans the modules in the order
 * they were added and compares the name with each module's ApiModule names. On a match, it calls
 * the module's method by reflection, passing the game's appId first. onResume and onPause pass on
 * to every module in the same order.
 */
package com.vallavan.lib.leto.api;

import android.content.Context;

import com.vallavan.lib.leto.api.gc.GcApi;
import com.vallavan.lib.leto.api.mgc.AppInfoApi;
import com.vallavan.lib.leto.api.mgc.GuessYouLikeApi;
import com.vallavan.lib.leto.api.setting.OpenSettingApi;
import com.vallavan.lib.leto.api.setting.UserInfoButtonApi;
import com.vallavan.lib.leto.api.share.ShareApi;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.interfaces.ValueStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands a game's API calls to the JS module that names them. A name such as "GuessYouLike_show"
 * runs the module's method after the underscore ("show").
 */
public class ModuleDispatcher {
    private final GameInfo appConfig;
    private final List<AbsModule> modules = new ArrayList<>();

    /**
     * The order of these adds decides which module wins if two modules list the same API name,
     * because dispatch stops at the first match.
     */
    public ModuleDispatcher(Context context, GameInfo appConfig) {
        this.appConfig = appConfig;
        modules.add(new GcApi(context));
        modules.add(new AppInfoApi(context, appConfig));
        modules.add(new GuessYouLikeApi(context, appConfig));
        modules.add(new OpenSettingApi(context, appConfig));
        modules.add(new UserInfoButtonApi(context, appConfig));
        modules.add(new ShareApi(context, appConfig));
    }

    public void dispatch(String name, String params, ValueStore callback) {
        for (AbsModule module : modules) {
            ApiModule api = module.getClass().getAnnotation(ApiModule.class);
            if (api == null) continue;
            for (String n : api.names()) {
                if (!n.equals(name)) continue;
                try {
                    // Only a public method taking (String, String, ValueStore) is found. With no
                    // underscore, lastIndexOf gives -1, so the whole name is used as the method
                    // name.
                    Method method = module.getClass().getMethod(name.substring(name.lastIndexOf('_') + 1), String.class, String.class, ValueStore.class);
                    method.invoke(module, appConfig.getAppId(), params, callback);
                } catch (Exception e) {
                    // Any failure answers with code 1 and errMsg "name:fail". This includes a
                    // missing method and an exception thrown inside the module's method.
                    callback.setValue(module.buildResult(name, 1, null));
                }
                // The call is answered by at most one module; later modules are not checked.
                return;
            }
        }
        // An unknown name gets code 1 with no errMsg, since no module name is available to build
        // one.
        callback.setValue(AbsModule.buildResultWithCode(1, null));
    }

    public void onResume() {
        for (AbsModule module : modules) module.onResume();
    }

    public void onPause() {
        for (AbsModule module : modules) module.onPause();
    }
}
