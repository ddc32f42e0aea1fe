/*
 * Adds playback commands and pool bookkeeping to BaseController: an id set by ControllerPool and a
 * status code that the pool and SPControlManager read.
 */
package com.cydelor.slideplayersdk.control;

import android.graphics.Point;

import com.cydelor.slideplayersdk.controller.BaseController;
import com.cydelor.slideplayersdk.listener.PlayerCallback;

@Deprecated
public abstract class PoolableController extends BaseController {
    public abstract void setPlayerCallback(final PlayerCallback callback);

    public abstract void setViewSize(final Point size);

    public abstract boolean seekTo(long time);

    public abstract void pausePlayback();

    public abstract void resumePlayback();

    public abstract void destroyController();

    @Deprecated
    volatile int controllerId = -1;
    /** 0 空闲, 1 活跃, 2 冻结, 3 销毁 */
    @Deprecated
    volatile int status = 0;

    public void markDestroyed() {
        status = 3;
    }

    @Deprecated
    public boolean isActive() {
        return status == 1;
    }

    @Deprecated
    public boolean isUsable() {
        // Idle and active count as usable, so a frozen controller is skipped by seek-and-draw
        // events.
        return status == 1 || status == 0;
    }

}
