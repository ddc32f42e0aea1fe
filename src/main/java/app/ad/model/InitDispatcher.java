/*
 * Passes one SDK initialisation result on to every callback in the manager's initCallbacks set,
 * and is itself registered as an InitCallback.
 */
package app.ad.model;

import com.minovik.sdk.InitCallback;

import java.util.Iterator;

public class InitDispatcher implements InitCallback {
    public final MinovikManager manager;

    public InitDispatcher(MinovikManager manager) {
        this.manager = manager;
    }

    public void onError(com.minovik.sdk.utils.Error error) {
        Iterator callback = this.manager.initCallbacks.iterator();

        while(callback.hasNext()) {
            InitCallback initCallback = (InitCallback)callback.next();
            initCallback.onError(error);
        }

    }

    public void onSuccess() {
        Iterator callback = this.manager.initCallbacks.iterator();

        while(callback.hasNext()) {
            InitCallback initCallback = (InitCallback)callback.next();
            initCallback.onSuccess();
        }

        // Only success clears the set; after onError the callbacks stay registered and hear the
        // next result too.
        this.manager.initCallbacks.clear();
    }
}
