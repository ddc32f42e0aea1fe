/*
 * Base of the SDK's ad loaders. loadAd runs loadAdImpl on the main thread once AdSdk has finished
 * its start-up (at once if it has), so a load asked for before the config is read waits for it;
 * nothing is loaded for a VIP user (AdManager.setVip).
 * levelsOf gives a slot's ordered ad sources from the live config, or from the bundled config
 * when the live one has none.
 */
package com.cydelor.ad;

import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.SimpleAdInfo;

public abstract class BaseAd implements Ad {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadAd() {
        whenReady(this::loadAdImpl);
    }

    protected abstract void loadAdImpl();

    public abstract SimpleAdInfo getAdInfo();

    public static void whenReady(Runnable task) {
        if (AdManager.getInstance().isVip()) {
            return;
        }
        final AdSdk sdk = AdSdk.getInstance();
        if (sdk.hasInited()) {
            task.run();
            return;
        }
        sdk.executorService().execute(() -> {
            sdk.await();
            sMainHandler.post(task);
        });
    }

    public static AdItem.AdInfo[] levelsOf(int slotId) {
        AdItem.AdInfo[] levels = AdSdk.getInstance().getAdInfo(slotId);
        if (levels == null || levels.length < 1) {
            levels = AdSdk.getInstance().getAdInfoFromAssert(slotId);
        }
        return levels;
    }
}
