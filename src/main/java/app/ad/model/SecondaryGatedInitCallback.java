package app.ad.model;

import app.init.BaseConfigLoader;

import com.minovik.sdk.InitCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Init callback for the secondary scene. Combines the scenes on success once the scene config
 * has succeeded; reports only the first error.
 */
public class SecondaryGatedInitCallback implements InitCallback {
    public final AtomicBoolean errorReported;

    @Override
    public void onError(com.minovik.sdk.utils.Error error) {
        // Shares the flag with the primary callback, so a single error notification is sent across
        // both scenes.
        if (errorReported.compareAndSet(false, true)) {
            AdInitializer.notifyInitError(error);
        }
    }

    @Override
    public void onSuccess() {
        // Combination waits for the scene config; if it is not yet SUCCESS, that config's own
        // completion has to trigger it.
        if (((BaseConfigLoader) AdInitializer.sceneConfig).requestStatus == LoadStatus.SUCCESS) {
            AdInitializer.combineScenesAndSucceed();
        }
    }

    public SecondaryGatedInitCallback(AtomicBoolean errorReported) {
        this.errorReported = errorReported;
    }
}
