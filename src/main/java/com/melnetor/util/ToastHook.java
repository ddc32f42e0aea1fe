/*
 * Uses reflection on Toast's internal fields to replace the handler inside its inner object with a
 * wrapper that swallows exceptions during dispatch. The static block resolves both fields once,
 * and hookToast then swaps the handler on each toast. If either field is missing, every step fails
 * silently and toasts run unwrapped.
 */
package com.melnetor.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydelor.common.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * Wraps a Toast's internal handler so that exceptions thrown while dispatching are swallowed.
 */
public class ToastHook {
    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            LogUtil.log("ToastHook", "hook field=" + tnField + ", handler=" + handlerField);
        } catch (Exception e) {
        }
    }

    /**
     * Calling this twice on one toast wraps the wrapper again; each layer only adds another
     * try/catch.
     */
    public static void hookToast(Toast toast) {
        try {
            Object obj = tnField.get(toast);
            Handler handler = (Handler) handlerField.get(obj);
            LogUtil.log("ToastHook", "hook tn=" + obj + ", handler=" + handler);
            handlerField.set(obj, new HookedHandler(handler));
        } catch (Exception e) {
        }

    }

    /**
     * Built on the calling thread's looper. super.dispatchMessage runs a message's callback or
     * calls handleMessage, which forwards to the original handler.
     */
    private static class HookedHandler extends Handler {
        private Handler delegate;

        public HookedHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                LogUtil.log("ToastHook", "hook dispatch message!");
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            delegate.handleMessage(msg);
        }

    }

}
