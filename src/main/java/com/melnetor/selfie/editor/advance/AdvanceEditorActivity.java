/*
 * Hosts an image editor: it loads the incoming image on a worker thread, shows one editor view at
 * a time, and reacts to message codes the views post through the shared handler. onCreate must
 * create the view and engine before starting the worker, since loading uses both. Finishing and
 * mode switches wait for that worker to end, and saving writes the edited bitmap and opens a share
 * screen whose result may return the user to the camera.
 */
package com.melnetor.selfie.editor.advance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.AppState;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.shop.ShopActivity;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.UriPathUtil;
import com.ixtanex.hz.selfportrait.face.FaceInfo;
import com.ixtanex.hz.selfportrait.util.DialogUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.EditorViewFrame;
import com.ixtanex.hz.selfportrait.editor.EditorViewMain;
import com.ixtanex.hz.selfportrait.editor.EditorViewStamp;
import com.ixtanex.hz.selfportrait.editor.engine.EditorEngine;
import com.ixtanex.hz.selfportrait.editor.engine.FaceEngineManager;
import com.ixtanex.hz.selfportrait.makeup.MakeupFaceFactory;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.cydelor.share.ui.activity.ShareActivity;

import java.util.HashMap;

import sweet.selfie.lite.R;

public class AdvanceEditorActivity extends BaseActivity implements Runnable {
	private EditorEngine editorEngine = null;
	public EditorViewBase editorView = null;
	private Thread workerThread = null;
	/**
	 * Becomes true after the first successful save; it decides between overwriting and creating a
	 * new file, and sets the back-press result.
	 */
	private boolean imageSaved = false;

	private String imagePath;
	private Uri imageUri;
	/**
	 * Read from the launching intent, defaulting to 1; only the value 2 is forwarded to the share
	 * screen.
	 */
	public int callFromGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppState.getInstance().context = getApplicationContext();

		FaceEngineManager.getInstance().init();
		EditorEngine.init();

		// The view gets the handler before the worker starts, because the worker calls
		// onImageLoaded on it.
		editorView = new EditorViewMain(this);
		setContentView(editorView);
		editorView.setHandler(handler);

		((EditorViewMain) editorView).showPanels();

		// Init engine
		editorEngine = EditorEngine.getInstance();

		// Started last, after editorEngine is assigned, since run() loads through the engine.
		workerThread = new Thread(this);
		workerThread.start();

		callFromGallery = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
	}

	private boolean loadImage() {
        boolean success = false;
		if (getIntent().getData() != null) {
			imageUri = getIntent().getData();

			// DialogUtil's path lookup is tried first, with UriPathUtil as the fallback when it
			// yields null; this path later becomes the save target.
			imagePath = DialogUtil.getRealPath(AdvanceEditorActivity.this,
					imageUri);
			if (null == imagePath) {
				imagePath = UriPathUtil.getPath(AdvanceEditorActivity.this,
						imageUri);
			}

            // File URIs load by filesystem path; any other scheme loads through the URI itself.
            if (imageUri.getScheme().equalsIgnoreCase("file")) {
                success = editorEngine.loadImage(imageUri.getPath());
            } else {
                success = editorEngine.loadImage(imageUri);
            }
		} else {
			LogUtil.warn("EditorActivity", "No image iput, exit.");
			handler.sendEmptyMessage(4098); // exit editor
		}

		if (success)
			editorView.onImageLoaded();

		return success;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void initMakeup() {
		MakeupEngine.Init_Lib();
		FaceInfo[] results = editorEngine.getFaceData().getFaceInfos();
		// With no detected face, one synthetic face sized to the image's width and height is
		// created and stored back, so the reload below always has a first entry; only results[0]
		// is used.
		if (results == null || results.length < 1) {
			FaceInfo faceinfo = MakeupFaceFactory.create(editorEngine
					.getFaceData().getWidth(), editorEngine.getFaceData()
					.getHeight());
			results = new FaceInfo[] { faceinfo };
			editorEngine.getFaceData().setFaceInfos(results);
		}
		MakeupEngine.ReloadFaceInfo(editorEngine.getFaceData().getImageData(),
				results[0], true);
	}

	@Override
	public void finish() {
		// While the loading thread runs, closing is deferred: a progress dialog joins the thread
		// and then posts the exit message instead of finishing now.
		if (workerThread != null && workerThread.isAlive()) {

			DialogUtil.showProgress(this, null,
					getResources().getString(R.string.edt_dlg_wait),
					new Runnable() {

						@Override
						public void run() {
							DialogUtil.joinThread(workerThread);
							workerThread = null;
							handler.sendEmptyMessage(4098); // exit editor
						}

					}, handler);
		} else {
			if (workerThread != null) {
				workerThread = null;
			}
			// Only reached with no live worker, so the makeup library is released after loading
			// can no longer use it.
			MakeupEngine.UnInit_Lib();
			super.finish();
		}
	}

	@Override
	protected void onPause() {
		editorView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		editorView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// The current view may consume back itself; otherwise an undoable edit brings up a
		// confirmation dialog, and with nothing to undo the activity closes, reporting RESULT_OK
		// only if an image was saved.
		if (!editorView.onBackPressed()) {
			if (editorView.canUndo()) {
				final Dialog dialog = new Dialog(this,
						R.style.Theme_dialog);

				dialog.setContentView(R.layout.dialog_back);

				dialog.findViewById(R.id.back_dialog_confirm)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The view is asked again on confirm, and exit is posted only if
								// it still declines to handle back.
								if (!editorView.onBackPressed()) {
									dialog.dismiss();
									handler.sendEmptyMessage(4098); // exit editor
								}
							}
						});

				dialog.findViewById(R.id.back_dialog_cancel)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} else {
				setResult(imageSaved ? RESULT_OK : RESULT_CANCELED);
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A return type of 2 reopens CameraActivity, clearing the activities above it, and
			// closes this editor; any other value does nothing here.
			int returnType = data.getIntExtra("shareActivityReturnType", 0);
			switch (returnType) {
			case 2:
				Intent intent = new Intent(AdvanceEditorActivity.this,
						CameraActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 28673: // hide loading
			if (editorView.loadingView.getVisibility() == View.VISIBLE) {
				editorView.hideLoading();
			}
			break;
		case 12290: // save and share
            DialogUtil.showProgress(this, "", "", new Runnable() {
				public void run() {
					try {
						 // Runs inside the progress dialog: it applies pending edits, then saves
						 // and opens ShareActivity for a result.
						 editorView.applyEdit();

						if (imagePath.contains("jpg") || !imagePath.contains("png")) {
						}

						MediaStoreUtil.prepareSave();
						// The first save overwrites the file at imagePath and keeps the original
						// imageUri; later saves get a new time-based name and a new media-store
						// entry, so earlier output is kept.
						if (imageSaved) {
							long time = System.currentTimeMillis();
							imagePath = FileNameUtil.generateName(time);

							imageUri = MediaStoreUtil.insertImage(
									getContentResolver(), imagePath, time,
									null, 0, editorEngine.getOutputBitmap());
						} else {
							MediaStoreUtil.saveImage(imagePath,
									editorEngine.getOutputBitmap());
						}
						imageSaved = true;

						Intent intent = new Intent(AdvanceEditorActivity.this,
								ShareActivity.class);
						intent.setData(imageUri);
						intent.putExtra("shareImagePath", imagePath);
                        if (callFromGallery == 2) {
                            intent.putExtra("shareActivityCallFromGallery", 2);
                        }
						AdvanceEditorActivity.this.startActivityForResult(intent, 0);
					} catch (Exception e) {
						// A failure shows a toast on the UI thread unless the activity is already
						// closing.
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.showToast(settings.activity, R.string.file_save_failed);
								}
							});
						}
					}	
				}
            }, handler);
			break;
		case 12291: // switch mode
			switchMode(msg.arg1, msg.arg2);
			break;
		case 12293:
			break;
		case 12292: // load makeup face info
			initMakeup();
			break;
        case 12294:
            onBackPressed();
            break;
				case 1000: // open shop from stamp list
					// Opens the shop on category 2 with stickers enabled and filters disabled, and
					// logs the stamp list as the entry point.
					final Intent intent1 = new Intent(this, ShopActivity.class);
					intent1.putExtra("ShopActivityStartCategory", 2);
					intent1.putExtra("ShopFilterEnable", false);
					intent1.putExtra("ShopStickerEnable", true);
					startActivityForResult(intent1, 1);
					HashMap<String, String> paramsMap1 = new HashMap<String, String>();
					paramsMap1.put("enter_name", "stamp_list");
					Analytics.logEventWithParams(getApplicationContext(),
													"shop_on_create", paramsMap1);
				break;
		default:
			super.dispatchMessage(msg);
			break;
		}
	}

	private void switchMode(final int mode, final int extra) {

		// If loading is still running, the switch waits in a progress dialog for the thread, then
		// posts itself back through the handler to retry with the worker gone.
		if (workerThread != null && workerThread.isAlive()) {

			DialogUtil.showProgress(this, null,
					getResources().getString(R.string.edt_dlg_wait),
					new Runnable() {

						@Override
						public void run() {
							DialogUtil.joinThread(workerThread);
							workerThread = null;

							handler.post(new Runnable() {

								@Override
								public void run() {
									switchMode(mode, extra);
								}

							});
						}
					}, handler);
		} else {
			final EditorViewBase oldView = editorView;

			String modeName = null;
			// Modes 0, 2 and 16 build a new main, stamp or frame view; each case returns early
			// when the current view already has the type it checks, and any other mode throws
			// RuntimeException.
			switch (mode) {
			case 0: // main
				if (editorView instanceof EditorViewMain) {
					return;
				} else {
					editorView = new EditorViewMain(this);
				}
				break;

			case 2: // sticker
				if (editorView instanceof EditorViewStamp) {
					return;
				} else {
					editorView = new EditorViewStamp(this);
					modeName = "stamp";
				}
				break;

			case 16: // frame
				if (editorView instanceof EditorViewStamp) {
					return;
				} else {
					editorView = new EditorViewFrame(this);
					modeName = "frame";
				}
				break;

			default:
				throw new RuntimeException();
			}

			if (modeName != null) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("switch_to", modeName);
					Analytics.logEventWithParams(getApplicationContext(), "advance_editor_switch_mode", params);
				} catch (Exception e) {

				}
			}
			editorView.setHandler(handler);
			handler.sendEmptyMessageDelayed(28673, 500); // hide loading

			editorEngine.setMode(mode);

			// The new view replaces the old one only after the old one's exit animation ends, and
			// the swap is posted to the handler rather than run inside the animation callback.
			oldView.animateOut(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							setContentView(editorView);
							editorView.animateIn(null);
						}
					});
				}
			});
		}
	}

	@Override
	public void run() {
		// Worker-thread body: on success the decoded image data is handed to the face engine; on
		// failure it posts message 4100 carrying the load-failed string, then the exit message.
		if (loadImage()) {
			FaceEngineManager.getInstance().setImageData(
					editorEngine.getFaceData().getImageData());
		} else {
			Message.obtain(handler, 4100,
					R.string.edt_tst_load_failed, 0).sendToTarget();
			handler.sendEmptyMessage(4098); // exit editor
		}
	}
}
