/*
 * The editor screen type that AppState keeps as its current editor; the editor host
 * (com.melnetor.selfie.editor.advance.AdvanceEditorActivity) extends it.
 */
package com.ixtanex.hz.selfportrait.editor;

import com.melnetor.faceeditor.BaseActivity;

public abstract class EditorActivity extends BaseActivity {
}
