package com.melnetor.selfie.editor.cut;

import android.app.Activity;

/**
 * The editor's cut tool. The editor screen that opens it is kept here; the photo picker
 * (GallerySingleActivity) starts the cut editor from it, so the cut result (request code 36) goes
 * back to that screen.
 */
public class EditorViewCut {
	public static Activity editorActivity;
}
