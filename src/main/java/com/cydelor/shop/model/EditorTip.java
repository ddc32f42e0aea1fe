/*
 * Tip for a stamp group in the editor, with type id 7; its key is the group's name.
 */
package com.cydelor.shop.model;

import com.ixtanex.hz.selfportrait.editor.StampGroup;

public class EditorTip extends TipBase{
	StampGroup editor;
	public EditorTip(){
		typeId = 7;
	}
	public StampGroup getEditor() {
		return editor;
	}
	public void setEditor(StampGroup editor) {
		this.editor = editor;
	}
	@Override
	public String key() {
		// Unlike the other tips, there is no prefix and no null check, so this needs setEditor to
		// have been called first.
		return editor.getName();
	}
}
