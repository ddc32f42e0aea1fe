/*
 * Singleton that keeps a memory level percentage and refreshes it every 15 seconds. start stores
 * the application context, seeds the level with a random 50 to 59 and hands tickTask to
 * TaskExecutor. tick refreshes the level and schedules checkTask on the handler. checkTask
 * rechecks the level under lock, posts notifyTask when a listener is set, then schedules itself
 * again.
 */
package com.melnetor.clean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnetor.TaskExecutor;

import java.util.Random;

public class MemoryManager {
    private Context context;

    private MemoryLevelListener listener;

    public void start(Context context) {
        if (null != context) {
            this.context = context.getApplicationContext();
        }
        resetLevel();
        TaskExecutor.getInstance().execute(tickTask);
    }

    private Object lock = new Object();
    private int level;

    private Random random = new Random();

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper, and checks and notifications run on it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private final Runnable tickTask = () -> tick();

    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            if (null != listener) {
                listener.onLevelChanged(level);
            }
        }
    };

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (level >= 50) {
                    updateLevel();
                } else {
                    ++level;
                }
                if (null != listener) {
                    handler.post(notifyTask);
                }
            }
            scheduleCheck();
        }
    };

    private void scheduleCheck() {
        // Removing any pending check first keeps at most one checkTask queued, even if start is
        // called again.
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, 15 * 1000);
    }

    private void tick() {
        updateLevel();
        scheduleCheck();
    }

    public MemoryManager() {
    }

    private void resetLevel() {
        level = random.nextInt(10) + 50;
    }

    private void updateLevel() {
        if (null == context || level < 50) {
            return;
        }
        // Turns the used-memory ratio into a percentage: 0.72 gives 72, which becomes the level,
        // while 0.40 gives 40, which is replaced by a random 50 to 59.
        int current = (int) (100 * MemoryMonitor.getInstance().getUsageRatio(context));
        Log.e("MemoryManager", "true memory is current=" + current);

        if (current > 50) {
            level = current;
        } else {
            level = (50 + random.nextInt(10));
        }
    }

    public static MemoryManager getInstance() {
        return MemoryManagerHolder.INSTANCE;
    }

    private static class MemoryManagerHolder {
        private static final MemoryManager INSTANCE = new MemoryManager();
    }

    public interface MemoryLevelListener {
        void onLevelChanged(int level);
    }

}
