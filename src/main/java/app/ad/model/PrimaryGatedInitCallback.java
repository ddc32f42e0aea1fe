package app.ad.model;

import app.init.BaseConfigLoader;

import com.minovik.sdk.InitCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Init callback for the primary scene. Combines the scenes on success once the pending scene
 * config has succeeded; reports only the first error.
 */
public class PrimaryGatedInitCallback implements InitCallback {
    public final AtomicBoolean errorReported;

    @Override
    public void onError(com.minovik.sdk.utils.Error error) {
        // The flag is shared with the secondary callback, so only the first error from either
        // scene is reported.
        if (errorReported.compareAndSet(false, true)) {
            AdInitializer.notifyInitError(error);
        }
    }

    @Override
    public void onSuccess() {
        // Whichever scene's init finishes last completes the combination; the earlier one does
        // nothing here.
        if (((BaseConfigLoader) AdInitializer.pendingSceneConfig).requestStatus == LoadStatus.SUCCESS) {
            AdInitializer.combineScenesAndSucceed();
        }
    }

    public PrimaryGatedInitCallback(AtomicBoolean errorReported) {
        this.errorReported = errorReported;
    }
}
