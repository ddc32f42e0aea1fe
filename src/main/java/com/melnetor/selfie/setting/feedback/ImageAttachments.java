/*
 * Keeps up to three picked image uris and mirrors them into three fixed slots in the activity's
 * layout, each showing a shortened file name with its size. A tap on a slot records its index and
 * posts message 2; the activity then shows the delete dialog, whose confirm comes back as message
 * 1 and calls removeSelected with that index. addImage accepts only images whose resolved file is
 * at most 1024 KB and otherwise posts message 3. getImagePaths resolves the uris to file paths for
 * sending.
 */
package com.melnetor.selfie.setting.feedback;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ImageAttachments {
	
	private final String TAG = "ImageUploadView";
	private final int maxImages = 3;
	
	private Activity activity;
	private Handler handler;
		
	private List<Uri> imageUris = new ArrayList<Uri>();
	
	/**
	 * Slot i always shows the uri at index i; the three arrays are filled in initViews and indexed
	 * in step.
	 */
	private LinearLayout[] itemLayouts = new LinearLayout[maxImages];
	private TextView[] descViews = new TextView[maxImages];
	private ImageView[] imageViews = new ImageView[maxImages];
	
	/**
	 * Stays -1 until a slot is tapped and is not reset after a removal; removeSelected ignores any
	 * value out of range.
	 */
	private int selectedIndex = -1;
	
	public ImageAttachments(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		initViews();
		refreshViews();
	}
	
	private void initViews() {
		itemLayouts[0] = (LinearLayout) activity.findViewById(R.id.ll_image1);
		itemLayouts[1] = (LinearLayout) activity.findViewById(R.id.ll_image2);
		itemLayouts[2] = (LinearLayout) activity.findViewById(R.id.ll_image3);
		
		descViews[0] = (TextView) activity.findViewById(R.id.tv_des_1);
		descViews[1] = (TextView) activity.findViewById(R.id.tv_des_2);
		descViews[2] = (TextView) activity.findViewById(R.id.tv_des_3);
		
		imageViews[0] = (ImageView) activity.findViewById(R.id.iv_img_1);
		imageViews[1] = (ImageView) activity.findViewById(R.id.iv_img_2);
		imageViews[2] = (ImageView) activity.findViewById(R.id.iv_img_3);
		
		for(int i=0; i<itemLayouts.length; i++) {
			final int position = i;
			
			itemLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					handler.sendEmptyMessage(2);
				}
			});
			
			imageViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					handler.sendEmptyMessage(2);
				}
			});
		}
	}
	
	public boolean canAddMore(){
		return(imageUris.size() < maxImages);
	}
	
	public void addImage(Uri imgUri){
		if(isFileSizeOk(imgUri)) {
			imageUris.add(imgUri);
			refreshViews();
		} else {
			handler.sendEmptyMessage(3);
		}	
	}
	
	public void removeSelected() {
		// The range check makes a stale index harmless, e.g. index 2 after the list has shrunk to
		// two items removes nothing.
		if(selectedIndex>=0 && selectedIndex<imageUris.size()){
			imageUris.remove(selectedIndex);
			refreshViews();
		}
	}
	
	public void refreshViews(){
		int i = 0;
		// Filled slots come first in list order and the rest are hidden, so removing item 0 of
		// three shifts the other two into slots 0 and 1.
		for(i=0; i<imageUris.size(); i++){
			descViews[i].setText(""+getDisplayName(imageUris.get(i)));
			itemLayouts[i].setVisibility(View.VISIBLE);
		}
				
		for(; i<maxImages; i++){
			itemLayouts[i].setVisibility(View.GONE);
		}
	}
	
	private String getDisplayName(Uri imgUri){
		String imgName = "";
		String path = getFilePath(imgUri);
		String[] stringArr = path.split("/");
		
		imgName = stringArr[stringArr.length-1];
		
		stringArr = imgName.split("\\.");
		imgName = stringArr[0];
		for (int i=1; i<stringArr.length-1; i++){
			imgName = imgName + "." + stringArr[i];
		}
		
		// The directory and last extension are dropped from the base name, and the size plus
		// extension form a suffix; the base is cut so base and suffix fit in 22 characters, then
		// "..." is added. For "/sdcard/DCIM/holiday.photo.jpg" at 512000 bytes, "holiday.photo"
		// (13 characters) exceeds 22 minus the 11 of "(500KB).jpg", giving
		// "holiday.pho...(500KB).jpg".
		String suffix = "("+ getFileSizeText(imgUri) +")" + (stringArr.length > 1 ? "." + stringArr[stringArr.length-1] : "");
		
		if(imgName.length()>22-suffix.length()) {
			imgName = imgName.substring(0,22-suffix.length()) + "...";
		}
		
		imgName = imgName + suffix;
		
		return imgName;
	}
	
	/**
	 * Plain paths and file uris give their path, content uris are looked up in the media DATA
	 * column, and any other scheme or a failed lookup gives null.
	 */
	private String getFilePath(Uri uri){
		String img_pos = null;
		if(uri == null)
			return null;
		String scheme = uri.getScheme();
		if (scheme == null)
			img_pos = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			img_pos = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						img_pos = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return img_pos;
	}
	
	private String getFileSizeText(Uri uri){
		File file = new File(getFilePath(uri));
		
		// Sizes under 1024 KB are shown as whole KB rounded down, larger ones as MB to one
		// decimal, e.g. 1,572,864 bytes shows as 1.5MB.
		if((file.length()/1024) < 1024){
			Log.v(TAG, file.length()/1024+"KB");
			return (file.length()/1024+"KB");
		}else{
			BigDecimal bigDecimal = new BigDecimal((file.length()/(1024.0*1024))).setScale(1, BigDecimal.ROUND_HALF_UP);
			Log.v(TAG, bigDecimal+"MB");
			return (bigDecimal+"MB");
		}
	}
	
	private boolean isFileSizeOk(Uri uri){
		String path = getFilePath(uri);
		if(TextUtils.isEmpty(path)){
			return false;
		}
		File file = new File(path);
		
		// The limit uses whole KB, so files up to 1,049,599 bytes pass and 1,049,600 bytes (1025
		// KB) is rejected; an unresolved path is also rejected and reported as the size message.
		if((file.length()/1024) <= 1024){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the live list, so callers see later changes.
	 */
	public List<Uri> getImageUris() {
		return imageUris;
	}
	
	public List<String> getImagePaths(){
		List<String> imgPathList = new ArrayList<String>();
		for(int i=0; i<imageUris.size(); i++){
			imgPathList.add(getFilePath(imageUris.get(i)));
		}
		return imgPathList;
	}
	
	public void clearImages(){
		imageUris.clear();
		refreshViews();
	}

}
