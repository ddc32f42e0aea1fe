/*
 * Base of the SDK's ad loaders. loadAd runs loadAdImpl on the main thread once AdSdk has finished
 * its start-up (at once if it has), so a load asked for before the config is read waits for it;
 * nothing is loaded for a VIP user (AdManager.setVip).
 * levelsOf gives a slot's ordered ad sources from the live config, or from the bundled config
 * when the live one has none; isLoadable tells whether a level can be loaded from AdMob now.
 */
package com.cydelor.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.SimpleAdInfo;
import com.cydelor.ad.utils.CommonUtil;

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

    public static boolean isLoadable(Context context, int slotId, AdItem.AdInfo info) {
        return info != null && !AdSdk.getInstance().hasChannelNoReady(info.channelId)
                && !SwitchManager.isClose(info.channelId, info.adTypeId)
                && !CommonUtil.isAdExceedTheLimit(context, slotId, info)
                && info.channelId == AdConfig.AD_CHANNEL_ADMOB;
    }
}
