/*
 * Empties the framework's queue of pending SharedPreferences work finishers on devices below API
 * 28. installHook reaches into ActivityThread by reflection and sets its main Handler's mCallback
 * to SpClearCallback, which calls QueuedWorkCleaner for selected message codes before the
 * framework handles each message. QueuedWorkCleaner reads the static sPendingWorkFinishers queue
 * of android.app.QueuedWork once by reflection, caches it, and clears it on every call. All
 * failures are caught and printed, so a failed lookup leaves the queue untouched.
 */
package com.melnetor;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnetor.util.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpClearHelper {

    public static void installHook() {
        // On API 28 and up the hook is skipped entirely; the same check also guards both cleaner
        // methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currMethod = clazz.getDeclaredMethod("currentActivityThread");
            Object activityThread = currMethod.invoke(null);
            Field mH = clazz.getDeclaredField("mH");
            mH.setAccessible(true);
            Handler ah = (Handler) mH.get(activityThread);
            // Handler consults mCallback before its own handleMessage, so setting it here lets the
            // callback see every message first; any existing callback is overwritten.
            Field field = Handler.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            field.set(ah, new SpClearCallback());
            Log.d("SPClear", "hook success");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class SpClearCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Each listed code is paired with a tag that is used only in log output; any other
            // code passes through untouched.
            switch (msg.what) {
                case 101:
                    QueuedWorkCleaner.clearSpBlock("PAUSE_ACTIVITY");
                    break;
                case 102:
                    QueuedWorkCleaner.clearSpBlock("PAUSE_ACTIVITY_FINISHING");
                    break;
                case 103:
                    QueuedWorkCleaner.clearSpBlock("STOP_ACTIVITY_SHOW");
                    break;
                case 104:
                    QueuedWorkCleaner.clearSpBlock("STOP_ACTIVITY_HIDE");
                    break;

                case 115:
                    QueuedWorkCleaner.clearSpBlock("SERVICE_ARGS");
                    break;
                case 116:
                    QueuedWorkCleaner.clearSpBlock("STOP_SERVICE");
                    break;
                case 137:
                    QueuedWorkCleaner.clearSpBlock("SLEEPING");
                    break;
            }
            // Returning false lets the Handler go on to its normal handleMessage, so the framework
            // still processes the message after the queue has been cleared.
            return false;
        }
    }

    public static class QueuedWorkCleaner
    {
        private static String queuedWorkClassName = "android.app.QueuedWork";
        private static String pendingFinishersFieldName = "sPendingWorkFinishers";
        private static ConcurrentLinkedQueue<Runnable> pendingFinishers;
        /**
         * Set after the first load attempt whether or not it succeeded, so a failed lookup is
         * never retried and pendingFinishers then stays null.
         */
        private static boolean initialized;

        private static void loadPendingFinishers()
        {
            Log.d("SPClear", "getPendingWorkFinishers");
            try {
                // 通过反射拿到QueuedWork类
                Class queuedWorkClazz = Class.forName(queuedWorkClassName);
                // 通过反射拿到sPendingWorkFinishers字段
                Field field = queuedWorkClazz.getDeclaredField(pendingFinishersFieldName);
                field.setAccessible(true);
                pendingFinishers = (ConcurrentLinkedQueue<Runnable>) field.get(null);
                Log.d("SPClear", "getPendingWorkFinishers success");
                DebugLog.logInfo("SPClear clear success");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }catch (NoSuchFieldException e) {
                e.printStackTrace();
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public static void clearSpForTag(String tag)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;

            if (!initialized) {
                loadPendingFinishers();
                initialized = true;
            }

            if (initialized && pendingFinishers != null)
            {

                int size = pendingFinishers.size();

                Log.d("SPClear", "before clearSpForTag "+ tag + " : " + size);

                // Discards the queued finishers without running them; size is read beforehand only
                // for logging.
                pendingFinishers.clear();

                DebugLog.logInfo("SP Clear " + tag + " : " + size);
            }
        }

        public static void clearSpBlock(String tag)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return;

            if (!initialized) {
                loadPendingFinishers();
                initialized = true;
            }


            Log.d("SPClear", "beforeSpBlock "+ tag);
            if (pendingFinishers != null)
            {
                int size = pendingFinishers.size();

                Log.d("SPClear", "beforeSpBlock "+ tag + " : " + size);

                pendingFinishers.clear();

                DebugLog.logInfo("SP Clear " + tag + " : " + size);
            }
        }
    }
}
