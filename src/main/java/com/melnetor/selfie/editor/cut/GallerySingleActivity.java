/*
 * Full-screen photo picker that passes the picked photo's path to the cut editor and then closes
 * itself. The cut editor is launched from EditorViewCut's static editorActivity, so the result
 * goes to that activity.
 */
package com.melnetor.selfie.editor.cut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.version2.GalleryActivity;

import java.io.File;

public class GallerySingleActivity extends GalleryActivity {
	public static File cutFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPhotoEvent(PhotoEvent photoEvent) {
		// A null event, or a photo with a null or empty path, opens nothing.
		if (photoEvent == null) {
			return;
		}

		String srcPath = photoEvent.getPhotoInfo()._data;
		if (srcPath != null && !srcPath.equalsIgnoreCase("")) {
			openCutEditor(srcPath);
		}
	}

	private void openCutEditor(String path) {
		// EditorViewCut.editorActivity must be set before this runs. The request code 36 result
		// returns to that activity, not to this one, which finishes at once.
		Intent intent = new Intent(EditorViewCut.editorActivity, CutActivity.class);
		intent.putExtra("file_path", path);
		intent.putExtra("fromCut", true);
		EditorViewCut.editorActivity.startActivityForResult(intent, 36);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reopens the cut editor on the static cutFile whenever a request returns OK and cutFile
		// is set.
		if (resultCode == Activity.RESULT_OK && cutFile != null) {
			openCutEditor(cutFile.getPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onFolderClick() {
		super.onFolderClick();
	}
}
