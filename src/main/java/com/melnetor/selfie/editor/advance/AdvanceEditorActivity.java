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
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.UriPathUtil;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.ixtanex.hz.selfportrait.util.DialogUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.cydelor.advanceditor.editbase.EditBaseConfig;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.base.BooleanCallback;
import com.cydelor.advanceditor.editbase.base.IntEventListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceLoadListener;
import com.cydelor.advanceditor.editbase.base.ResourceOperator;
import com.cydelor.advanceditor.editbase.factory.EditViewFactory;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceditor.editbase.util.FileDownloader;
import com.cydelor.advanceditor.editbase.util.Predicate;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.view.EditorViewStamp;
import com.cydelor.advanceeditor.GlideImageLoader;
import com.cydelor.advanceeditor.face.MKFacePointActivity;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.beautyedit.FaceDecoratorFactory;
import com.cydelor.beautyedit.view.EditorViewMakeUp;
import com.cydelor.beautyedit.bean.FaceInfo;

import java.io.File;
import java.util.HashMap;

import sweet.selfie.lite.R;

public class AdvanceEditorActivity extends EditorActivity implements Runnable, IntEventListener, ResourceOperator,
		Predicate<EditorViewBase>, EditorViewMain.EditorListener {
	private EditManager editManager = null;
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
		AppState.getInstance().editorActivity = this;
		EditConfig.getInstance().init(getApplicationContext()).setImageLoader(new GlideImageLoader());
		EditBaseConfig.getInstance().init();

		// Init engine: the session holds the image, its history and the face processor.
		editManager = new EditManager(this);
		editManager.setActivity(this);
		editManager.setListener(FaceDecoratorFactory.createFaceDecorator());

		// The view gets the handler before the worker starts, because the worker refreshes it.
		editorView = new EditorViewMain(this, editManager, false, false);
		setContentView(editorView);
		listen(editorView);

		editorView.showPanels();

		// Started last, after editManager is assigned, since run() loads through it.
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
                success = editManager.loadFromPath(imageUri.getPath());
            } else {
                success = editManager.loadFromUri(imageUri);
            }
		} else {
			LogUtil.warn("EditorActivity", "No image iput, exit.");
			handler.sendEmptyMessage(4098); // exit editor
		}

		if (success) {
			// The first history entry is the original image.
			editManager.getHistory().push(editManager.getEditBitmap().getBitmap());
			handler.post(new Runnable() {
				@Override
				public void run() {
					editorView.refreshDisplay();
				}
			});
		}

		return success;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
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
			if (editManager.getHistory().canUndo()) {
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
		// Face points placed by hand replace the detected face.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			FaceInfo face = data.getParcelableExtra("face_info");
			editManager.getListener().updateFaceInfo(face);
		}
		// A sticker pack used in the shop: the shelf reads the downloaded packs again and opens it.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && editorView instanceof EditorViewStamp) {
			((EditorViewStamp) editorView).init();
			((EditorViewStamp) editorView).selectCategoryByName(data.getStringExtra("sticker_type"));
		}
		// A makeup pack used in the shop: the makeup panel lists it, selects it and puts it on, as a tap on it does.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getStringExtra("makeup_resfolder_name") != null
				&& editorView instanceof EditorViewMakeUp) {
			ResourceInfo info = new ResourceInfo(16, data.getStringExtra("makeup_resfolder_name")).setAction(1);
			((EditorViewMakeUp) editorView).onResourceInfoEvent(info);
			((EditorViewMakeUp) editorView).onResourceInfoEvent(info.setAction(2));
		}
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
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 12295: // save
		case 12290: // save and share
            DialogUtil.showProgress(this, "", "", new Runnable() {
				public void run() {
					try {
						 // Runs inside the progress dialog: it applies pending edits, then saves
						 // and opens ShareActivity for a result.

						if (imagePath != null && (imagePath.contains("jpg") || !imagePath.contains("png"))) {
						}

						MediaStoreUtil.prepareSave();
						// The first save overwrites the file at imagePath and keeps the original
						// imageUri; later saves, and a first save of a picture with no path, get a
						// new time-based name and a new media-store entry, so earlier output is kept.
						if (imageSaved || imagePath == null) {
							long time = System.currentTimeMillis();
							imagePath = FileNameUtil.generateName(time);

							imageUri = MediaStoreUtil.insertImage(
									getContentResolver(), imagePath, time,
									null, 0, editManager.getEditBitmap().getBitmap());
						} else {
							MediaStoreUtil.saveImage(imagePath,
									editManager.getEditBitmap().getBitmap());
						}
						imageSaved = true;

						Intent intent = Router.getInstance().build("share").getIntent(AdvanceEditorActivity.this);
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
									ToastUtil.showToast(AdvanceEditorActivity.this, R.string.file_save_failed);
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
        case 12294:
            onBackPressed();
            break;
				case 1000: // open shop from stamp list
					// Opens the shop on category 2 with stickers enabled and filters disabled, and
					// logs the stamp list as the entry point.
					final Intent intent1 = Router.getInstance().build("shop").getIntent(this);
					intent1.putExtra("packageToCategoryId", 2);
					intent1.putExtra("ShopFilterEnable", false);
					intent1.putExtra("ShopStickerEnable", true);
					startActivityForResult(intent1, 1);
					HashMap<String, String> paramsMap1 = new HashMap<String, String>();
					paramsMap1.put("enter_name", "stamp_list");
					Analytics.logEventWithParams(getApplicationContext(),
													"shop_on_create", paramsMap1);
				break;
		default:
			super.handleMessage(msg);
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
			// Mode 0 builds the main view; any other mode is a panel made by the editor's view
			// factories. Nothing changes when the main view is already shown or no panel exists.
			if (mode == 0) {
				if (editorView instanceof EditorViewMain) {
					return;
				}
				editorView = new EditorViewMain(this, editManager, false, false);
			} else {
				EditorViewBase panel = EditViewFactory.createEditView(this, editManager, mode);
				if (panel == null) {
					return;
				}
				editorView = panel;
				modeName = String.valueOf(mode);
			}

			if (modeName != null) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("switch_to", modeName);
					Analytics.logEventWithParams(getApplicationContext(), "advance_editor_switch_mode", params);
				} catch (Exception e) {

				}
			}
			listen(editorView);
			editManager.setEditMode(mode);

			// The new view replaces the old one only after the old one's exit animation ends, and
			// the swap is posted to the handler rather than run inside the animation callback.
			oldView.hidePanels(new Animation.AnimationListener() {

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
							editorView.showPanels();
							oldView.onDestroy();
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
			// Detects the face, which the beauty panels wait for.
			editManager.getListener().getFaceRect();
		} else {
			Message.obtain(handler, 4100,
					R.string.edt_tst_load_failed, 0).sendToTarget();
			handler.sendEmptyMessage(4098); // exit editor
		}
	}

	/** Makes this screen the view's listener for confirm and cancel, resources and the VIP check. */
	private void listen(EditorViewBase view) {
		view.setOnActionListener(this);
		view.setResourceListener(this);
		view.setVipExtra(this);
		if (view instanceof EditorViewMain) {
			((EditorViewMain) view).setHandler(handler);
		}
	}

	/** A main-view item opens its edit mode; a panel's confirm (0) goes back to the main view. */
	@Override
	public void onStart(int mode) {
		switchMode(mode, 0);
	}

	/** Cancel: a panel drops its changes and goes back to the main view; the main view exits. */
	@Override
	public void onPause(int what) {
		if (editorView instanceof EditorViewMain) {
			onBackPressed();
		} else {
			editManager.reset();
			switchMode(0, 0);
		}
	}

	/** A face editor found no face: the user places the face points by hand. */
	@Override
	public void onProgress(int mode) {
		Intent intent = new Intent(this, MKFacePointActivity.class);
		intent.putExtra("target_mode", mode);
		startActivityForResult(intent, 2);
	}

	@Override
	public void load() {
		Router.getInstance().build("subsribeact").exec(this);
	}

	@Override
	public void loadCategory(int category) {
		Router.getInstance().build("shop").putExtra("packageToCategoryId", category).exec(this, 1);
	}

	/** Paid resources need the subscription; the store's answer is the VIP check. */
	@Override
	public void purchase(ResourceInfo resource, BooleanCallback callback) {
		callback.onResult(test(editorView));
	}

	@Override
	public void download(ResourceInfo resource, final ResourceLoadListener listener) {
		// The pack's zip is saved in its category folder and unpacked there; the listeners take
		// onLoadStart as the pack being in place.
		String folder = ShopResourcePaths.getEventPath(resource);
		new File(folder).getParentFile().mkdirs();
		new FileDownloader().downloadFile(this, new FileDownloader.DownloadListener() {
			@Override
			public void onSuccess() {
				listener.onLoadProgress(100);
				listener.onLoadStart();
			}

			@Override
			public void onProgress(int progress) {
				listener.onLoadProgress(progress);
			}

			@Override
			public void onError(String error) {
				listener.onLoadError(error);
			}
		}, resource.getPackageurl(), folder + ".zip");
	}

	@Override
	public void requestLogin(boolean isLogin, BooleanCallback callback) {
		callback.onResult(test(editorView));
	}

	/** True while the subscription's restrictions apply, that is for a user who is not VIP. */
	@Override
	public boolean isResourceAvailable(int shoptype, int resId) {
		return !test(editorView);
	}

	/** The VIP check. */
	@Override
	public boolean test(EditorViewBase view) {
		return EditConfig.getInstance().isVip();
	}

	/** The sticker tab's "Sticker" item opens the sticker panel, as the tab's stamp item does. */
	@Override
	public void onStickerSelected() {
		switchMode(2, 0);
	}

	@Override
	public boolean isThirdPart() {
		return false;
	}
}
