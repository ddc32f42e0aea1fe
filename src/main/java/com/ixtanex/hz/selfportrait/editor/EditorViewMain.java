/*
 * Main editor screen: holds the toolbar for stamps, no-crop, save and back, plus undo/redo
 * buttons. Every edit history operation goes through the FaceEngineManager singleton. Undo and
 * redo put the engine's bitmap into editorImage and redraw the canvas. Commands that leave this
 * screen are sent as messages to the shared handler. updateOpterState keeps the undo, redo and
 * original-button images in step with what the engine can do.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.FaceEngineManager;

public class EditorViewMain extends EditorViewBase implements View.OnClickListener {

	private boolean isEditing = true;
	private ImageView lastOpterImage,nextOpterImage;
	private ImageView backButton,saveButton;
	public EditorViewMain(Context context) {
		super(context);
		initViews();
	}
	
	public EditorViewMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * topPanel is emptied before the main top layout is inflated into it, so only that layout's
	 * views remain.
	 */
	private void initViews() {
		topPanel.removeAllViews();
		inflate(getContext(), R.layout.editor_panel_main_bottom,
				bottomPanel);
		inflate(getContext(), R.layout.editor_panel_main_top,
				topPanel);
		
		RelativeLayout.LayoutParams fixeds = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		
		this.findViewById(R.id.title_txt).setVisibility(View.GONE);
		this.findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);
		this.findViewById(R.id.editor_button_stamp).setOnClickListener(this);
		this.findViewById(R.id.editor_button_nocrop).setOnClickListener(this);
		saveButton = (ImageView)this.findViewById(R.id.editor_button_save);
		saveButton.setOnClickListener(this);
		backButton = (ImageView)this.findViewById(R.id.editor_button_back);
		backButton.setOnClickListener(this);
		this.findViewById(R.id.last_opter_rl).setOnClickListener(this);
		// Both undo/redo image views must be assigned before updateOpterState runs at the end,
		// since it sets their images.
		lastOpterImage = (ImageView)this.topPanel.findViewById(R.id.last_opter);
		this.findViewById(R.id.next_opter_rl).setOnClickListener(this);
		nextOpterImage = (ImageView)this.topPanel.findViewById(R.id.next_opter);
		updateOpterState();
	}
	
	public void showPanels()
	{
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setOriginal(boolean isOriginal) {			
		// In original mode, edit mode is switched off, the hint appears and fadeView becomes
		// invisible; the non-original branch only restores the button, hint and fade.
		if(isOriginal){
		 	editorImage.setEditMode(false);
		 	originalButton.setBackgroundResource(R.drawable.but_original_pressed);
		 	originalHint.setVisibility(View.VISIBLE);
		 	fadeView.setVisibility(View.INVISIBLE);
			
		}else{
		 	originalButton.setBackgroundResource(R.drawable.but_original_normal);
		 	originalHint.setVisibility(View.GONE);
		 	fadeView.setVisibility(View.VISIBLE);
		}
		
		// The engine supplies the bitmap for the requested state; when it returns null the current
		// image and canvas stay as they are.
		Bitmap b = FaceEngineManager.getInstance().getDisplayBitmap(isOriginal);
		if(b != null) {
			editorImage.setBitmap(b);
			editorCanvas.invalidate();
		}

		
	}
	
	private void sendStampCommand() {
		if (editorImage != null) {
			// Message 12291 with arg1 2 and arg2 0; it is sent only when an editor image exists.
			Message msg = Message.obtain(this.handler,
					12291, 2, 0);
			this.handler.sendMessage(msg);
		}	
	}

	private void sendNoCropCommand() {
		Message msg = Message.obtain(this.handler,
				12291, 16, 0);
		this.handler.sendMessage(msg);
	}
	
	private void sendSaveCommand() {
		if(editorImage != null) {
			 handler.sendEmptyMessage(12290);			
		}
	}

	private void undo() {
		// A null result leaves the image unchanged, but the button state is refreshed in every
		// case.
		Bitmap b = FaceEngineManager.getInstance().undo();
		if(b != null) {
			editorImage.setBitmap(b);
			editorCanvas.invalidate();
		}
		updateOpterState();
	}
	
	private void redo() {
		Bitmap b = FaceEngineManager.getInstance().redo();
		if(b != null) {
			editorImage.setBitmap(b);
			editorCanvas.invalidate();
		}
		updateOpterState();
	}
	
	/**
	 * The original button is enabled only while the engine has something to undo, so with an empty
	 * history there is no earlier state to compare against.
	 */
	private void updateOpterState() {
		FaceEngineManager e = FaceEngineManager.getInstance();
		if(e.canUndo()) {
			lastOpterImage.setImageResource(R.drawable.btn_last_do_select);
			originalButton.setBackgroundResource(R.drawable.but_original_normal);
			originalButton.setEnabled(true);
		} else {
			lastOpterImage.setImageResource(R.drawable.btn_last_undo);
			originalButton.setBackgroundResource(R.drawable.but_original_disable);
			originalButton.setEnabled(false);
		}
		
		if(e.canRedo()) {
			nextOpterImage.setImageResource(R.drawable.btn_next_do_select);
		} else {
			nextOpterImage.setImageResource(R.drawable.btn_next_undo);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.editor_button_stamp) {
			sendStampCommand();
		} else if (id == R.id.editor_button_nocrop) {
			sendNoCropCommand();
		} else if (id == R.id.editor_button_back) {	
			// The analytics event is logged before the message is sent.
			Analytics.logEvent(host.context, "btnHome");
			handler.sendEmptyMessage(12294);
		} else if (id == R.id.editor_button_save) {
			Analytics.logEvent(host.context, "btnSave");
			sendSaveCommand();
		} else if (id == R.id.last_opter_rl) {
			undo();
		} else if ( id == R.id.next_opter_rl) {
			redo();
		} else {
			// Every view given this listener must match one of the ids above, or the click throws.
			throw new RuntimeException("onClick Not find View: " + v);
		}
	}

	@Override
	public void applyEdit()
	{
		isEditing = false;
		// Commits the engine's pending work so it becomes part of the undo history.
		FaceEngineManager.getInstance().commit();
	}
	
	@Override		
	public boolean canUndo() {
		return FaceEngineManager.getInstance().canUndo();
	}

	@Override
	public boolean onBackPressed()
	{
		boolean back = false;
		// Returns true only when the canvas handled the back press itself; otherwise the back
		// button is hidden and false lets the caller go on.
		if(editorCanvas.handleBack())
		{
			back = true;
		}
		else
		{
			setBackVisible(false);
		}
		return back;
	}
}
