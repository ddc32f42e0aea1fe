/*
 * Shows the current photo inside a decorative frame and lets the user restyle it before baking the
 * result back into the shared editor image. A FrameView holds a JPEG-compressed copy of the photo
 * and sits between the top and bottom bars. Three bottom buttons open a sliding list panel filled
 * by FrameListFactory, and picking an entry there changes the frame on that FrameView. Confirm
 * renders the framed photo into a new square bitmap, stores it in editorImage and the
 * FaceEngineManager history, then posts a message to the shared handler.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameLibrary;
import com.melnetor.frame.view.FrameView;
import com.melnetor.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.editor.engine.FaceEngineManager;
import com.ixtanex.hz.selfportrait.frame.BaseFrameEditorList;
import com.ixtanex.hz.selfportrait.frame.FrameListFactory;

import java.util.HashMap;

public class EditorViewFrame extends EditorViewBase
{
	/**
	 * Built once in initFrameView; the list panels and the frame-select listener all work on this
	 * same instance, and confirm renders from it.
	 */
	private FrameView frameView;
	private RelativeLayout downLayout;
	private ImageView confirmButton, cancelButton;
	private ImageView cropButton, colorButton, blurButton;
	
	private RelativeLayout listPanel;
	/**
	 * -1 means no list panel is open; otherwise holds the type last passed to showPanel, so a
	 * second tap on the same button closes the panel.
	 */
	private int currentType = -1;
	protected Animation showAnimation = null;
	protected Animation hideAnimation = null;
	
	public EditorViewFrame(Context context) {
		super(context);
		initLayout();
	}
	
	public EditorViewFrame(Context context,AttributeSet attrs){
		super(context,attrs);
		initLayout();
	}

	/**
	 * The order matters: both panels must be inflated before initButtons looks up views in
	 * topPanel, and frameView must exist before any bottom button can pass it to FrameListFactory.
	 */
	private void initLayout(){
		inflate(getContext(), R.layout.editor_panel_frame_bottom, bottomPanel);
		inflate(getContext(), R.layout.editor_panel_base_top, topPanel);
		initButtons();
		initFrameView();
		initBottomControls();
	}

	private void initFrameView(){
		frameView = new FrameView(getContext());
		// The frame view gets its own JPEG-compressed copy of the current bitmap, so edits here
		// leave editorImage untouched until confirm.
		frameView.getPhotoView().setImage(BitmapUtil.compress(editorImage.getImage().getBitmap(), Bitmap.CompressFormat.JPEG));
		// Starts with the entry at index 1 of the frame library until the user picks another one.
		frameView.setFrame((Frame) FrameLibrary.getFrames(getContext()).get(1));

		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(-1,-1);
		params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		params.addRule(RelativeLayout.BELOW, R.id.editor_panel_top);
		// Index 0 puts the frame view under the bars; MATCH_PARENT (-1) together with the
		// ABOVE/BELOW rules fills exactly the space between them.
		addView(frameView, 0, params);
	}

	private void initButtons()
	{
		cancelButton = (ImageView)topPanel.findViewById(R.id.editor_button_cancel);
		confirmButton = (ImageView)topPanel.findViewById(R.id.editor_button_confirm);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without applying anything: only message 12294 goes to the shared handler.
				handler.sendEmptyMessage(12294);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// applyEdit runs before rendering, so the base class commits any pending work
				// first.
				applyEdit();
				int w = frameView.getPhotoView().getImageWidth();
				int h = frameView.getPhotoView().getImageHeight();
				// the framed result is a square sized to the larger side
				if(w > h) {
					h=w;
				} else {
					w=h;
				}
				// Example: a 800x600 photo gives w=h=800, so the output is an 800x800 ARGB_8888
				// bitmap.
				Bitmap b = Bitmap.createBitmap(w, h,
						Bitmap.Config.ARGB_8888);

				frameView.renderTo(b);
				// The rendered bitmap replaces the editor image and is then pushed to the engine
				// history, so undo can step back past the frame.
				editorImage.setBitmap(b);
				FaceEngineManager.getInstance().addRecord(editorImage.getImage().getBitmap());
				Message msg = Message.obtain(handler, 12291, 0, -1);
				handler.sendMessage(msg);
				HashMap<String, String> params = new HashMap<String, String>();
			}
		});

	}
	
	@Override
	protected void initBottomControls()
	{
		cropButton = (ImageView)bottomPanel.findViewById(R.id.iv_editor_frame_bottom_crop);
		colorButton = (ImageView)bottomPanel.findViewById(R.id.iv_editor_frame_bottom_color);
		blurButton = (ImageView)bottomPanel.findViewById(R.id.iv_editor_frame_bottom_blur);
		
		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
		
		// Also added at index 0, which places it under frameView; showPanel therefore has to bring
		// it to the front each time it opens.
		listPanel = new RelativeLayout(context);
		inflate(context, R.layout.editor_panel_frame_list, listPanel);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2,-2);
		lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		listPanel.setVisibility(View.GONE);
		addView(listPanel, 0, lp);
		// Touching the photo area closes an open list and consumes the touch; when no list is
		// open, hidePanel returns false and the touch goes on.
		middlePanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return hidePanel();
			}
		});
		downLayout = (RelativeLayout) listPanel.findViewById(R.id.rl_down);
		// panel types: 1 crop, 2 color, 3 blur
		cropButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// All three icons are reset first, so only the tapped button keeps its pressed
				// image.
				resetButtonImages();
				cropButton.setImageResource(R.drawable.frame_editor_pressed);
				showPanel(1);
			}
		});
		colorButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				resetButtonImages();
				colorButton.setImageResource(R.drawable.frame_back_red);
				showPanel(2);
			}
		});
		blurButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				resetButtonImages();
				blurButton.setImageResource(R.drawable.frame_back_blur_pressed);
				showPanel(3);
			}
		});
		downLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hidePanel();
			}
		});
	}

	private void resetButtonImages()
	{
		cropButton.setImageResource(R.drawable.frame_editor_selector);
		colorButton.setImageResource(R.drawable.frame_back_white);
		blurButton.setImageResource(R.drawable.frame_back_blur_selector);
	}
	
	private void showPanel(int type)
	{
		// Example: tap crop (currentType becomes 1), then tap crop again, and the panel hides and
		// currentType returns to -1; tapping color instead swaps the list for type 2.
		if(currentType == type)
		{
			hidePanel();
		}
		else if(listPanel != null) 
		{
			listPanel.setVisibility(View.VISIBLE);
			listPanel.startAnimation(showAnimation);
			LinearLayout listContainer = (LinearLayout)listPanel.findViewById(R.id.ll_editor_frame_bottom_list_container);
			// The container is cleared on every open, so it only ever holds the list for the
			// current type.
			listContainer.removeAllViews();

			View v = FrameListFactory.getFrameListByType(getContext(), type, frameSelectListener,frameView);
			// detach the list from its previous container before adding it here
			if (v != null) {
				if (v.getParent() != null)
				{
					((LinearLayout)v.getParent()).removeAllViews();
				}
			}
			listContainer.addView(v);
			
			// The list goes to the front first and the bottom bar after it, so the bar stays drawn
			// above the list panel.
			bringChildToFront(listPanel);
			bringChildToFront(bottomPanel);
			currentType = type;
		}
	}
	
	private boolean hidePanel()
	{
		// Returns true only when a visible panel was actually closed; callers use this to decide
		// whether a touch or back press was consumed.
		boolean hide = listPanel != null
				&& listPanel.getVisibility() == View.VISIBLE;
		if (hide) {
			currentType = -1;
			resetButtonImages();
			listPanel.setVisibility(View.GONE);
			listPanel.startAnimation(hideAnimation);
		}
		return hide;
	}
	
	/**
	 * As a field initializer it runs after super() and before the constructor body, so it is
	 * already set when initLayout hands it to the list factory.
	 */
	private BaseFrameEditorList.OnFrameSelectListener frameSelectListener =new BaseFrameEditorList.OnFrameSelectListener() {
		
		@Override
		public void onFrameSelected(Frame frame) {
			frameView.setFrame(frame);	
		}
	};


	@Override
	public void animateIn(final Animation.AnimationListener l)
	{	
		 // The work is deferred through the handler rather than run inline.
		 handler.post(new Runnable() {
				@Override
				public void run() {			
						findViewById(R.id.editor_button_ba).setVisibility(View.GONE);		
						findViewById(R.id.face_point_image).setVisibility(View.GONE);

						topPanel.setVisibility(View.VISIBLE);
						bottomPanel.setVisibility(View.VISIBLE);
						
						Animation topPanelsIn = new TranslateAnimation(0, 0,
								-topPanel.getHeight(), 0);
						topPanelsIn.setDuration(300);		
						topPanel.startAnimation(topPanelsIn);

						Animation bottomPanelIn = new TranslateAnimation(0, 0,
								bottomPanel.getHeight(), 0);
						bottomPanelIn.setDuration(300);
						bottomPanel.startAnimation(bottomPanelIn);
						
						// The canvas gets the space between the bars, e.g. height 1920, top bar
						// 144, bottom bar 240 gives an area starting at y=144 with height 1536.
						editorCanvas.setDisplayArea(0, topPanel.getHeight(), getHeight()
								- topPanel.getHeight() - bottomPanel.getHeight());


						Animation alphaAnim = new AlphaAnimation(0, 1);
						alphaAnim.setDuration(300);
						fadeView.startAnimation(alphaAnim);
						alphaAnim.setAnimationListener(new Animation.AnimationListener() {						
							@Override
							public void onAnimationStart(Animation paramAnimation)
							{							
							}						
							@Override
							public void onAnimationRepeat(Animation paramAnimation)
							{
							}						
							@Override
							public void onAnimationEnd(Animation paramAnimation)
							{
								if (l != null) {
									l.onAnimationEnd(paramAnimation);
								}
								handler.post(new Runnable() {							
				 				@Override
				 				public void run()
				 				{
				 					// Only once the 300 ms fade-in ends is the canvas swapped for
				 					// the frame view, so the canvas stays visible during the
				 					// transition.
				 					editorCanvas.setVisibility(View.GONE);
									frameView.setVisibility(View.VISIBLE);
				 				}
				 			});		
							}
						});												
				}
			});
	}

	@Override
	public void animateOut(final Animation.AnimationListener l)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(View.GONE);		
				findViewById(R.id.face_point_image).setVisibility(View.GONE);
				
				// The reverse of animateIn: the canvas returns at once and the frame view is
				// hidden before the bars slide out.
				frameView.setVisibility(View.GONE);
				editorCanvas.setVisibility(View.VISIBLE);
				
				Animation topPanelsOut = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
				topPanelsOut.setDuration(300);
				topPanel.startAnimation(topPanelsOut);

				Animation bottomPanelOut = new TranslateAnimation(0, 0, 0,
						bottomPanel.getHeight());
				bottomPanelOut.setDuration(300);
				bottomPanel.startAnimation(bottomPanelOut);
				editorCanvas.reset();
				Animation alphaAnim = new AlphaAnimation(1, 0);
				alphaAnim.setDuration(300);
				fadeView.startAnimation(alphaAnim);
				if (l != null) {
					// The caller's listener is attached to the fade, so it hears when the 300 ms
					// fade-out ends.
					alphaAnim.setAnimationListener(l);
				}
			}});
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(frameView != null)
		{
			// Passes the pause on to the frame view after the base class has handled it.
			frameView.pause();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(frameView != null)
		{
			frameView.resume();
		}
	}
	
	@Override
	public boolean onBackPressed()
	{
		// A back press first closes an open list panel; only when none is open does the base class
		// handle it.
		return hidePanel() ? true : super.onBackPressed();
	}
}
