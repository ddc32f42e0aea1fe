/*
 * Base activity that reports each lifecycle step to Analytics, stores the display size into the
 * shared AppState singleton, and gives subclasses a MessageHandler for posting UI work. Messages
 * sent to that handler are routed to handleMessage, which switches on msg.what to finish, start
 * an activity, show a toast, run a task behind a dialog or clear keep-screen-on. The handler only
 * exists after onCreate, so nothing may post to it earlier.
 */
package com.melnetor.faceeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.melnetor.analytics.Analytics;
import com.ixtanex.hz.selfportrait.util.DialogUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {

	/**
	 * Same AppState object for every activity, so the screen size written in onCreate is seen
	 * app-wide.
	 */
	protected AppState state = AppState.getInstance();
	public MessageHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.onActivityCreate(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		state.screenWidth = display.getWidth();
		state.screenHeight = display.getHeight();
		
		handler = new MessageHandler(this);
	}
	@Override
	protected void onPause() {
		Analytics.onActivityPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Every startActivityForResult call gets the slide transition, including those made by
		// message 4097.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	public static class MessageHandler extends Handler {

		/**
		 * A weak reference lets a finished activity be collected while messages are still queued;
		 * those messages are then dropped in handleMessage.
		 */
		private WeakReference<BaseActivity> activityRef = null;
		
		public MessageHandler(BaseActivity activity) {
			this.activityRef = new WeakReference<BaseActivity>(activity);
		}
		
		@Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
            	activity.handleMessage(msg);
            }
        }
		
	}
	
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 4098:
			finish();
			break;
		case 4097:
			// msg.obj must be an Intent, and msg.arg1 is used as the request code.
			Intent intent = (Intent) msg.obj;
			startActivityForResult(intent, msg.arg1);
			break;
		case 4100:
			DialogUtil.assertTrue(msg.arg1 != 0);
			if (msg.arg2 == 0) {
				msg.arg2 = 0;
			}
			// arg1 must be non-zero; arg2 goes in the second slot of ToastUtil.show, the slot
			// MainApplication fills with a Toast length.
			ToastUtil.show(state.context, msg.arg2, msg.arg1);
			break;
		case 4101:
			DialogUtil.assertTrue(msg.obj instanceof Runnable);
			// The Runnable in msg.obj runs through DialogUtil behind a wait dialog, and this
			// activity's handler is passed along with it.
			DialogUtil.runWithWaitDialog(this, null,
					getResources().getString(R.string.edt_dlg_wait),
					(Runnable) msg.obj, handler);
			break;
		case 4102:
			DialogUtil.assertTrue(msg.obj instanceof Runnable);
			final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
			dialog.setContentView(R.layout.camera_panel_progress);
			dialog.show();
			final Runnable task = (Runnable) msg.obj;
			// The task and the dismiss run on this handler 50 ms later, so the progress dialog is
			// already showing when the task starts.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					task.run();
					dialog.dismiss();
				}
			}, 50);
			break;
		case 4099:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		default:
			LogUtil.error("BaseActivity", "invalaid message %d", msg.what);
			DialogUtil.assertTrue(false);
			break;
		}
	}

}
