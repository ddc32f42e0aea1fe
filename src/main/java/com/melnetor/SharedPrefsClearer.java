/*
 * Empties the platform's queue of pending SharedPreferences write finishers at certain main-thread
 * moments, only on Android versions below P. installHandlerHook uses reflection to place
 * HandlerCallback on the main ActivityThread handler. For a fixed set of message codes, the
 * callback has QueuedWorkClearer clear that queue before the handler processes the message.
 * QueuedWorkClearer reads the queue from QueuedWork at most once and shares it between its two
 * clear methods.
 */
package com.melnetor;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SharedPrefsClearer {
    public static class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes not listed pass through untouched; each listed code is logged under its own
            // tag, for example 101 as PAUSE_ACTIVITY.
            switch (msg.what) {
                case 115:
                    QueuedWorkClearer.clearPendingWorkBlocking("SERVICE_ARGS");
                    break;

                case 101:
                    QueuedWorkClearer.clearPendingWorkBlocking("PAUSE_ACTIVITY");
                    break;
                case 102:
                    QueuedWorkClearer.clearPendingWorkBlocking("PAUSE_ACTIVITY_FINISHING");
                    break;
                case 103:
                    QueuedWorkClearer.clearPendingWorkBlocking("STOP_ACTIVITY_SHOW");
                    break;
                case 104:
                    QueuedWorkClearer.clearPendingWorkBlocking("STOP_ACTIVITY_HIDE");
                    break;
                case 137:
                    QueuedWorkClearer.clearPendingWorkBlocking("SLEEPING");
                    break;
                case 116:
                    QueuedWorkClearer.clearPendingWorkBlocking("STOP_SERVICE");
                    break;
            }

            // Returning false lets the Handler go on to its own handleMessage, so each message is
            // still processed normally after the queue is cleared.
            return false;
        }
    }

    public static void installHandlerHook() {
        // Same API-level cut-off as QueuedWorkClearer, so on P and later neither the hook nor the
        // clearing runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = ActivityThread.getDeclaredMethod("currentActivityThread").invoke(null);
            Field mH = ActivityThread.getDeclaredField("mH");
            mH.setAccessible(true);
            Handler mHObject = (Handler) mH.get(currentActivityThread);
            Field mCallback = Handler.class.getDeclaredField("mCallback");
            mCallback.setAccessible(true);
            // Replaces whatever callback the handler already had. A failure anywhere in the
            // reflection chain is printed, and the app then runs without the hook.
            mCallback.set(mHObject, new HandlerCallback());
            Log.d("SPClear", "hook success");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static class QueuedWorkClearer {
        /**
         * Set after the first fetch attempt whether or not it succeeded, so the reflective lookup
         * runs at most once. After a failure pendingWorkFinishers stays null and clearing does
         * nothing.
         */
        private static boolean hooked = false;

        private static String QUEUED_WORK_CLASS = "android.app.QueuedWork";
        private static String PENDING_FINISHERS_FIELD = "sPendingWorkFinishers";
        /**
         * Holds the platform's own queue object as returned by Field.get, so clear() empties the
         * queue inside QueuedWork itself.
         */
        private static ConcurrentLinkedQueue<Runnable> pendingWorkFinishers;

        /**
         * 清除全部待写入文件的SP
         *
         * @param TAG 用于日志的标记
         */
        public static void clearPendingWork(String TAG) {
            // Unlike the blocking variant, this logs nothing when the queue could not be fetched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return;
            }

            if (!hooked) {
                fetchPendingWorkFinishers();
                hooked = true;
            }
            if (hooked && pendingWorkFinishers != null) {
                Log.d("SPClear", "before clearSpForTag " + TAG + " : " + pendingWorkFinishers.size());
                pendingWorkFinishers.clear();
            }
        }

        /**
         * 在可能阻塞的系统消息前清除全部待写入文件的SP
         *
         * @param TAG 用于日志的标记
         */
        public static void clearPendingWorkBlocking(String TAG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return;
            }
            if (!hooked) {
                fetchPendingWorkFinishers();
                hooked = true;
            }
            // Logged even when the queue is unavailable, so the tag appears for every matched
            // message.
            Log.d("SPClear", "beforeSpBlock " + TAG);

            if (pendingWorkFinishers != null) {
                Log.d("SPClear", "beforeSpBlock " + TAG + " : " + pendingWorkFinishers.size());
                pendingWorkFinishers.clear();
            }
        }

        /**
         * 通过QueuedWork获取待写入文件SP所在的队列
         */
        private static void fetchPendingWorkFinishers() {
            Log.d("SPClear", "getPendingWorkFinishers");
            try {
                // Needs a static field of that name holding a ConcurrentLinkedQueue; a value of
                // another type throws ClassCastException, which the last catch branch handles.
                Class<?> QueuedWork = Class.forName(QUEUED_WORK_CLASS);
                Field sPendingWorkFinishers = QueuedWork.getDeclaredField(PENDING_FINISHERS_FIELD);
                sPendingWorkFinishers.setAccessible(true);
                pendingWorkFinishers = (ConcurrentLinkedQueue<Runnable>) sPendingWorkFinishers
                        .get(null);
                Log.d("SPClear", "getPendingWorkFinishers success");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
