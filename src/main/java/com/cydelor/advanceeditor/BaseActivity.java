/*
 * Base activity that routes work to the UI thread through a handler keyed by message code.
 * MessageHandler holds the activity weakly and forwards each message to dispatchMessage, which
 * launches activities, finishes, clears keep-screen-on, shows toasts, or runs a Runnable behind a
 * progress UI. onCreate must run before any message is sent, because it creates messageHandler and
 * stores the application context in EditConfig and EditorManager. Lifecycle callbacks report to
 * StatApi.
 */
package com.cydelor.advanceeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.selfie.CutoutLayoutHelper;
import com.melnetor.stat.StatApi;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.melnetor.util.Logger;
import com.melnetor.util.ToastUtils;
import com.cydelor.advanceditor.editbase.EditConfig;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {
    public MessageHandler messageHandler = null;

    public static class MessageHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a finished activity alive; messages
         * that arrive after the activity is collected are dropped.
         */
        private WeakReference<BaseActivity> activityRef = null;

        public MessageHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                // For code 4097, msg.obj carries the Intent and arg1 carries the request code.
                startActivityForResult((Intent) msg.obj, msg.arg1);
                break;
            case 4098:
                finish();
                break;
            case 4099:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 4100:
                // For code 4100, arg1 is the resource id passed to showRes and must be nonzero;
                // arg2 supplies the duration.
                FileUtils.ensureTrue(msg.arg1 != 0);
                if (msg.arg2 == 0) {
                    msg.arg2 = Toast.LENGTH_SHORT;
                }
                ToastUtils.showRes(this, msg.arg2, msg.arg1);
                break;
            case 4101:
                FileUtils.ensureTrue(msg.obj instanceof Runnable);
                // For code 4101, msg.obj must be a Runnable, which is handed to
                // FileUtils.runWithProgress together with messageHandler.
                FileUtils.runWithProgress(this, (Runnable) msg.obj, messageHandler);
                break;
            case 4102: {
                FileUtils.ensureTrue(msg.obj instanceof Runnable);
                // For code 4102, the dialog is shown first and the Runnable is posted 50 ms later
                // on the same handler. This gives the main loop time to draw the dialog before the
                // work blocks it, and the dialog is dismissed once the work returns.
                final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
                dialog.setContentView(R.layout.camera_panel_progress);
                dialog.show();
                final Runnable runnable = (Runnable) msg.obj;

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        dialog.dismiss();
                    }
                }, 50L);
                break;
            }
            default:
                // Unknown codes are logged and then fail FileUtils.ensureTrue.
                Logger.e("BaseActivity", "invalaid message %d", msg.what);
                FileUtils.ensureTrue(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EditConfig's context is set only if it has none, while EditorManager's is overwritten on
        // every create.
        if (EditConfig.getInstance().context == null) {
            EditConfig.getInstance().context = getApplicationContext();
        }
        EditorManager.getInstance().setContext(getApplicationContext());
        StatApi.onCreate(this);
        messageHandler = new MessageHandler(this);

        CutoutLayoutHelper.INSTANCE.applyCutoutLayoutDefault(this);
    }

    @Override
    protected void onPause() {
        StatApi.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatApi.onResume(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Applies the slide animation to every launch for a result, including those from message
        // 4097.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
