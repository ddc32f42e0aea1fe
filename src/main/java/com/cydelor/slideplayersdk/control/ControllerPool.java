/*
 * Keeps controllers in use, keyed by id, and a list of frozen ones waiting for teardown. acquire
 * returns the mapped controller or builds one through ExportFactory with SPControlManager's
 * context. freeze moves a controller from the map into the cache with status 2, and recycle
 * removes the cached entries for an id and hands them back for destruction. All three run under
 * one lock, and logPoolStatus reads both collections only from inside it.
 */
package com.cydelor.slideplayersdk.control;

import com.cydelor.common.utils.Check;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.export.ExportFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : A pool of controllers
 * </pre>
 */
@Deprecated
final class ControllerPool extends ControllerBase<PoolableController> {
    /**
     * Zero-length array used only as a monitor; it guards both collections below.
     */
    private final byte[] lock = new byte[0];

    private final HashMap<Integer, PoolableController> controllers;
    private final List<PoolableController> cachedControllers;

    public ControllerPool() {
        controllers = new HashMap<>();
        cachedControllers = new ArrayList<>();
    }

    /**
     * A repeated id returns the same instance until freeze removes it, so callers that share an id
     * share one controller.
     */
    public PoolableController acquire(Integer controllerId) {
        synchronized (lock) {
            PoolableController controller = controllers.get(controllerId);
            if (controller == null) {
                controller = ExportFactory.createController(SPControlManager.getInstance().getContext());
                controller.controllerId = controllerId;
                controllers.put(controllerId, controller);
            }
            logPoolStatus("create");
            return controller;
        }
    }

    /**
     * An unknown id changes nothing in the map, but the cache is still purged of destroyed
     * entries.
     */
    public void freeze(Integer controllerId) {
        synchronized (lock) {
            PoolableController controller = controllers.remove(controllerId);
            if (controller != null) {
                controller.status = 2;
                cachedControllers.add(controller);
            }
            purgeCached();
            logPoolStatus("frozen");
        }
    }

    /**
     * Rebuilds the cache without nulls and status-3 controllers; it takes no lock itself and
     * relies on freeze holding one.
     */
    private void purgeCached() {
        List<PoolableController> newList = new ArrayList<>();

        int size = cachedControllers.size();
        for (int i = 0; i < size; i++) {
            PoolableController controller = cachedControllers.get(i);
            if (controller != null && controller.status != 3) {
                newList.add(controller);
            }
        }

        cachedControllers.clear();

        if (newList.size() > 0) {
            cachedControllers.addAll(newList);
        }
    }

    /**
     * Example: with cached ids 5, 7, 5, recycle(5) returns both 5s and leaves only the 7; entries
     * already at status 3 are dropped from both lists.
     */
    public List<PoolableController> recycle(Integer controllerId) {
        List<PoolableController> recycleList = new ArrayList<>();
        List<PoolableController> newList = new ArrayList<>();

        synchronized (lock) {
            int size = cachedControllers.size();
            for (int i = 0; i < size; i++) {
                PoolableController controller = cachedControllers.get(i);
                if (controller != null && controller.status != 3) {
                    // Unboxing a null id here throws NullPointerException.
                    if (controller.controllerId == controllerId.intValue()) {
                        recycleList.add(controller);
                    } else {
                        newList.add(controller);
                    }
                }
            }

            cachedControllers.clear();

            if (newList.size() > 0) {
                cachedControllers.addAll(newList);
            }

            logPoolStatus("recycleCaches");
            return recycleList;
        }
    }

    /**
     * Skipped entirely when logging is off; coreCount counts map entries and activeCount counts
     * those at status 1.
     */
    private void logPoolStatus(String key) {
        if (Check.isLogDisabled()) {
            return;
        }
        int coreCount = controllers.size();

        int activeCount = 0;

        Iterator<Map.Entry<Integer, PoolableController>> iterator = controllers.entrySet().iterator();
        while (iterator.hasNext()) {
            PoolableController controller = iterator.next().getValue();
            if (controller != null && controller.isActive()) {
                activeCount ++;
            }
        }

        Logger.debug("SPControllerPool", "[Pool-Status]["
                + key + "] coreCount: " + coreCount
                + ", coreActiveCount: "
                + activeCount
                + ", cacheCount: "
                + cachedControllers.size());
    }
}
