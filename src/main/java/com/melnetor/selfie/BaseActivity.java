/*
 * Base for the app's activities. onCreate writes the screen size and the application context into
 * the shared AppConfig singleton, creates a MessageHandler, and registers a local receiver for
 * ad-payment success, which onDestroy unregisters. Subclasses post Messages to messageHandler,
 * which forwards them through a weak reference to dispatchMessage. There they start activities,
 * finish, show toasts or run tasks behind a progress dialog. startActivityForResult turns file:
 * URIs into FileProvider URIs from API 24 and adds a slide transition, and finish plays the
 * reverse slide. Overridable hooks tune the status bar, layout direction, focus handling and the
 * payment callback.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnetor.stat.StatApi;
import com.melnetor.common.R;
import com.melnetor.selfie.dialog.CommonDialog;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.CommonUtils;
import com.melnetor.util.DebugLog;
import com.melnetor.util.ScreenFocusHelper;
import com.melnetor.util.ScreenSize;
import com.melnetor.util.SettingsProvider;
import com.melnetor.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity{
	
	protected boolean autoRtl = true ;//是否根据系统语言设置布局的方向，根据需要控制需不需要
	protected boolean isForceLtr() { return false; }	//是否强制左到右模式
	/** Set by a screen before its onCreate (the event list). */
	protected boolean mPreCreateFlag = false;
	/**
	 * Shared singleton: each activity's onCreate writes the screen size and appContext here, and
	 * the toast case of dispatchMessage reads appContext back.
	 */
	public final AppConfig appGlobals = AppConfig.getInstance();
	protected Typeface customTypeface = null ;

	/**
	 * Time of the last click that isFastDoubleClick accepted. It starts at 0, so the first click
	 * is always accepted.
	 */
	private long lastClickTime;

	/**
	 * 消息处理器
	 */
	public static class MessageHandler extends Handler {
		/**
		 * A weak reference, so queued or delayed messages don't keep a finished activity alive;
		 * messages that arrive after it is collected are dropped.
		 */
		private final WeakReference<BaseActivity> activityRef;

		MessageHandler(BaseActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity act = activityRef.get();
			if (act != null) {
				act.dispatchMessage(msg);
			}
		}
	}

	/**
	 * Null until onCreate runs; showRetryDelay, keepScreenOn and the progress cases use it
	 * directly, so they rely on onCreate having run first.
	 */
	public MessageHandler messageHandler = null;
	private Dialog errorDialog;

	/**
	 * Message codes understood by dispatchMessage; any other what value is only logged as invalid.
	 */
	protected static final int msg_startactivity  	= 0x1001;
	protected static final int msg_finish  			= 0x1002;
	protected static final int msg_clear_retry  	= 0x1003;
	protected static final int msg_toast  			= 0x1004;
	protected static final int msg_post_progress 	= 0x1005;
	protected static final int msg_post_no_cancel_progress = 0x1006;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The check runs before super.onCreate, so the orientation is cleared before the
		// framework's API 26 check of a fixed orientation on translucent or floating windows.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
			// 8.0 上的透明窗口：重置屏幕方向
			fixScreenOrientation();
		}
		super.onCreate(savedInstanceState);
		ScreenSize screenSize = SettingsProvider.INSTANCE.getScreenSize(this);
		appGlobals.screenWidth = screenSize.getWidth();
		appGlobals.screenHeight = screenSize.getHeight();

		appGlobals.appContext = getApplicationContext();
		messageHandler = new MessageHandler(this);

		// The action string is the package name with ".pay.for.ad.success" appended; onDestroy
		// unregisters this same receiver instance.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(adPaySuccessReceiver, new IntentFilter(getPackageName() + ".pay.for.ad.success"));
		if(Build.VERSION.SDK_INT >= 21){
			View topLineView = findViewById(R.id.top_line);
			if (topLineView != null) {
				topLineView.setVisibility(View.GONE);
			}
		}
	}

	/** Screens drawn edge to edge (the template editors) answer true; initStatusBar then hides the bars. */
	protected boolean isFullScreen() { return false; }

	/** Whether the status bar shows dark icons, over a light screen. */
	protected boolean isLightStatusBar() { return true; }

	/** Sets the status bar up as the screen asks: immersive when full screen, else light or dark icons. */
	protected void initStatusBar() {
		// Full screen takes precedence; the light-icon flag exists only from API 23, so older
		// versions keep the default bar.
		if (isFullScreen()) {
			ScreenFocusHelper.setImmersive(this, true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			// Adds or clears only the light-status-bar bit and keeps the other visibility flags
			// already set.
			decor.setSystemUiVisibility(isLightStatusBar() ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/** Reports that the screen was opened, under the screen's name. */
	protected void initAnalytics() {
		// For example, ChatProActivity reports the event "ChatProActivity_show".
		StatApi.onEvent(this, getClass().getSimpleName() + "_show");
	}

	protected void onPageEnter() {
		CutoutLayoutHelper.INSTANCE.applyCutoutLayoutDefault(this);
	}

	protected void onPageExit() {
		CutoutLayoutHelper.INSTANCE.applyCutoutLayoutWithDefaultBackground(this);
	}

	/**显示存储空间不足提示dialog*/
	protected final void showStorageErrorDialog() {
		// The dialog is kept so that onErrorDialogConfirm can dismiss it; a second call replaces
		// the stored reference.
		errorDialog = CommonDialog.show(this, getResources().getString(R.string.tip_error_Storage_btn), getResources().getString(R.string.dialog_confirm), null, this::onErrorDialogConfirm, null);
	}

	private void onErrorDialogConfirm(View view) {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout direction is set again on every resume: forced LTR wins, otherwise RTL
		// follows AppHelper2.isRtlLayout.
		if (autoRtl && Build.VERSION.SDK_INT >= 17) {
			if (isForceLtr()){
				getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			} else {
				getWindow().getDecorView().setLayoutDirection(AppHelper2.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		LocalBroadcastManager.getInstance(this).unregisterReceiver(adPaySuccessReceiver);
	}
	
	@Override
	public void finish() {
		// Every normal finish plays the backward slide; finishWithoutAnimation skips both this
		// override and the transition.
		super.finish();
		overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
	}
	
	public void finishWithoutAnimation() {
		super.finish();
	}
	
	/**
	 * 子类的消息处理方法，主要是启动Activity以及finish
	 */
	protected void dispatchMessage(Message msg) {
		boolean valid = true;
		switch (msg.what) {
		
		case msg_startactivity:
			startActivityForResult((Intent)msg.obj, msg.arg1);
			break;
			
		case msg_finish:
			finish();
			break;
			
		case msg_clear_retry:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
			
		case msg_toast:
			// arg1 carries the string resource id and must be nonzero; arg2 sets the length and
			// falls back to LENGTH_SHORT when it is 0.
			DebugLog.assertTrue((msg.arg1 != 0));
			if (msg.arg2 == 0)
				msg.arg2 = Toast.LENGTH_SHORT;
			
			ToastUtils.showRes(appGlobals.appContext, msg.arg2, msg.arg1);
			break;
			
		case msg_post_progress:
		{
			CommonUtils.assertTrue(msg.obj instanceof Runnable);
			CommonUtils.runWithProgress(this, (Runnable)msg.obj, messageHandler);
		}
		break;
		case msg_post_no_cancel_progress:
		{
			CommonUtils.assertTrue(msg.obj instanceof Runnable);

			// The dialog is shown first, and the 50 ms delay gives it a chance to draw; the task
			// then runs on the main thread, and the dialog is dismissed after the task returns.
			final Dialog dlg = new Dialog(this, R.style.Theme_dialog);
			dlg.setContentView(R.layout.camera_panel_progress);
			dlg.show();
			//通过Handler延后执行任务，执行完毕后关闭对话框
			final Runnable task = (Runnable)msg.obj;
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					task.run();
					dlg.dismiss();
				}
			},50);
		}
		break;
		default:
			valid = false;
			break;
		}
		if (!valid) {
			DebugLog.logError("BaseActivity", "invalid message %d", msg.what);
		}
	}
	
	/**
	 * 取消屏幕常亮
	 */
	protected void showRetryDelay() {
		// Pending msg_clear_retry messages are removed, so a queued one can't act later, and
		// keep-screen-on is cleared at once.
		messageHandler.removeMessages(msg_clear_retry);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * 保持屏幕常亮，不锁屏
	 */
	protected void keepScreenOn() {
		// Pending msg_clear_retry messages are dropped first, so a queued clear can't undo the
		// flag set here.
		messageHandler.removeMessages(msg_clear_retry);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    return super.dispatchKeyEvent(event);  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 统一将同一Activity产生的Fragment相关结果分发到对应Fragment中
	 */
	public void dispatchFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only the fragment tagged with AppConfig.getRespurchaseKey() receives the result; if none
		// is attached, the result is dropped.
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			Fragment fragment = manager.findFragmentByTag(AppConfig.getRespurchaseKey());
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Subclasses opt in through needsAdHandling; with the default of false, ScreenFocusHelper
		// is never called.
		if(needsAdHandling()) {
			ScreenFocusHelper.onFocusChanged(this, hasFocus);
		}
	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Attaching to the window is reported to ScreenFocusHelper as gaining focus.
		if (needsAdHandling()) {
			ScreenFocusHelper.onFocusChanged(this, true);
		}
	}

	protected boolean needsAdHandling() { return false; }

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// From API 24, a file: URI passed to another app raises an exception. So both the data URI
		// and EXTRA_STREAM become content URIs under the "<package>.provider" authority, with read
		// permission granted. If a file can't be mapped, the method returns without starting
		// anything or animating.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
			Uri uri = intent.getData();
			if (uri != null && uri.getScheme().equals("file")) {
				File file = new File(uri.getPath());
				try {
					uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", file);
				} catch (Exception e) {
					return;
				}
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			Uri sharingUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (sharingUri != null && sharingUri.getScheme().equals("file")) {
				File file = new File(sharingUri.getPath());
				try {
					sharingUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", file);
				} catch (Exception e) {
					return;
				}
				intent.putExtra(Intent.EXTRA_STREAM, sharingUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		// Start failures are swallowed, yet the slide transition below still runs.
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}

		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);	//跳转动画
	}
	//不带本类跳转动画启动Activity
	public void startActivityNoAnim(Intent intent) {
		// Calls the superclass directly, so there is no FileProvider rewrite and no slide
		// transition; the request code is 0.
		super.startActivityForResult(intent, 0);
	}

	protected void onAdPaySuccess() {
	}

	/**
	 * Calls the onAdPaySuccess hook, which is empty in this class, for each matching broadcast
	 * between onCreate and onDestroy.
	 */
	private final BroadcastReceiver adPaySuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onAdPaySuccess();
		}
	};

	/**
	 * 通过反射判断当前窗口是否透明或浮动（用于8.0兼容）
	 *
	 */
	private boolean isWindowTranslucent() {
        // Reads the internal Window styleable array by reflection, resolves it against this
        // activity's theme, and passes it to the hidden static
        // ActivityInfo.isTranslucentOrFloating. Any reflection failure is printed and counts as
        // not translucent.
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 适配8.0才设置的这里
     */
    private boolean fixScreenOrientation() {
        try {
            // Sets the orientation in the private mActivityInfo of Activity to unspecified; it
            // returns false if the field can't be reached.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * 判断两次点击的间隔，如果小于600毫秒，则认为是多次无效点击
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected click does not update lastClickTime. With accepted clicks at 1000 ms, a click
		// at 1400 gives 400 < 600 and is rejected; one at 1500 is measured from 1000 as well
		// (500), so it is rejected too.
		if (timeD < 600) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Activity 是否已销毁或终止
	 */
	public boolean isDestroyedOrFinishing() {
		// True once finish has been called, even before onDestroy runs.
		return isDestroyed() || isFinishing();
	}
}
