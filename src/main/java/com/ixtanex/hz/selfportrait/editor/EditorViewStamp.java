/*
 * Stamp picker. A row of categories from CategoryAdapter sits in the bottom panel, and tapping one
 * opens a grid of that group's stamps in an overlay above the bar. Choosing a stamp adds its
 * bitmap to editorImage. The overlay closes when a stamp is chosen, when the overlay or bottom bar
 * is tapped, when a selected category is tapped again, or on back. Categories are rebuilt on every
 * resume.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.R;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ToastUtil;

import java.util.HashMap;

public class EditorViewStamp extends EditorViewBase implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	private CategoryAdapter categoryAdapter = null;
	private View stampListPanel = null;
	private boolean stampEnabled = true;
	
	public EditorViewStamp(Context context) {
		super(context);
		initStampPanel();
	}

	public EditorViewStamp(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStampPanel();
	}
	
	private void initStampPanel() {
		setTitle(R.string.edt_lbl_stamp);
		inflate(getContext(), R.layout.editor_panel_stamp_bottom,
				bottomPanel);

		inflate(getContext(), R.layout.editor_panel_base_top,
				topPanel);
		
		initBottomControls();
		
		// Inflated with no parent and added later with MATCH_PARENT and an ABOVE rule, so it fills
		// the screen above the bottom bar while it is visible.
		stampListPanel = inflate(getContext(), R.layout.editor_panel_stamp_list, null);
		RelativeLayout.LayoutParams fixeds = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		fixeds.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		stampListPanel.setVisibility(View.GONE);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideStampList();
			}
		};
		stampListPanel.setOnClickListener(click);
		// The same listener is set on the overlay and the bottom bar, so a tap on either
		// background closes the list.
		bottomPanel.setOnClickListener(click);
		addView(stampListPanel, fixeds);
		
		populateCategories();
	}
	
	@Override
	public void applyEdit() {
		HashMap<String, String> params = new HashMap<String, String>();
		Analytics.logEventWithParams(getContext(),
				"advance_editor_stamp_confirm", params);
		
		super.applyEdit();
	}
	
	@Override
	public boolean onBackPressed()
	{
		boolean handle = false;
		if(stampListPanel.getVisibility() == View.VISIBLE)
		{
			hideStampList();
			// When the list is open, back closes it, clears the category selection and consumes
			// the event.
			categoryAdapter.selectPosition(-1);
			handle = true;
		}
		else
		{
			handle = super.onBackPressed();
		}
		return handle;
	}
	
	@Override
	public void onClick(View v)
	{
		// The view id was set to the category index in populateCategories, so the index is passed
		// here; a true result opens that category's group from the tag.
		if(categoryAdapter.selectPosition(v.getId()))
		{
			showStamps((StampGroup)v.getTag());
		}
		else
		{
			hideStampList();
		}
	}
	
	private void populateCategories()
	{
		LinearLayout cateList = (LinearLayout) bottomPanel.findViewById(R.id.stamp_cate_list);
		cateList.removeAllViews();
		categoryAdapter = new CategoryAdapter(context);
		// Each category view carries its index as id and its group as tag, both read back in
		// onClick, and is 82 dp wide.
		for(int i = 0; i < categoryAdapter.getCount(); ++i)
		{
			View v = categoryAdapter.getView(i, null, cateList);
			v.setTag(categoryAdapter.getItem(i));
			v.setId(i);
			v.setOnClickListener(this);
			cateList.addView(v, DensityUtil.dpToPx(context, 82.0F),
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
	}
	
	private void showStamps(StampGroup sg) {
		GridView stampListView =  (GridView) findViewById(R.id.stamp_list);
		stampListView.setAdapter(new StampAdapter(context, sg));
		stampListView.setOnItemClickListener(this);

		stampListPanel.setVisibility(View.VISIBLE);
	}
	private void hideStampList()
	{
		stampListPanel.setVisibility(View.GONE);
		categoryAdapter.selectPosition(-1);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Edit mode is switched off during the add and turned back on only when addStamp succeeds;
		// on failure a limit toast is shown and edit mode stays off.
		editorImage.setEditMode(false);
		Stamp st = (Stamp) view.getTag();
		if(editorImage.addStamp(st.getStampBitmap())) {
			editorImage.setEditMode(true);
			editorCanvas.invalidate();
		} else {
			ToastUtil.show(context, R.string.edt_tst_stamp_exceed_limit);
		}
		hideStampList();
	}
	
	@Override
	public void onResume()
	{
		// The category row is rebuilt before the base class resumes.
		populateCategories();
		super.onResume();		
	}

}
