/*
 * Provides the shared base for editor screens. Once a subclass sets its layout, it reads the edit
 * parameters from the launching intent and closes the screen when the intent names neither a file
 * nor collage paths. Otherwise it lets the subclass build its editor and content views, then sizes
 * the bottom bar for the preview flag. Save and back taps go to the abstract saveResult and
 * goBack. The lifecycle callbacks forward prepare, cancel, release and file deletion to the save
 * task whenever one has been assigned.
 */
package com.melnetor.selfie.editor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.FacebookShareHelper;
import com.melnetor.selfie.R;
import com.melnetor.selfie.editor.a.EditorSaveTask;
import com.melnetor.util.Dimen;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ToastUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.watermark.WatermarkConfig;

public abstract class BaseEditorActivity extends BaseActivity implements View.OnClickListener{

    /**
     * This default is kept when the intent carries no preview_ratio_flag extra, and initViews
     * branches on the final value.
     */
    protected int previewRatioFlag = 1641;
    
    protected LinearLayout bottomLayout;
    protected ImageView backImage, saveImage = null;
    protected View backLayout;
    protected TextView backText;
    private View hideView;
    protected RelativeLayout collageTopLayout;
    
    protected int screenHeight;
    protected int statusBarHeight;
    protected int bottomHeight;
    
    protected Watermark watermark;
    /**
     * Setting this false keeps the save task's file when the screen finishes; while true, finish
     * asks the task to delete it.
     */
    protected boolean shouldRelease = true;
    
    protected boolean showSaveButton = true;
    
    protected String filePath = null;
    protected String[] collagePaths = null;
    /**
     * Only beautyValue gets the 0.5 initializer here; skinValue starts at 0 until the intent
     * supplies skin_number.
     */
    protected float skinValue, beautyValue = 0.5F;
    protected String filterName = "";
    protected String stickerName = "blank";
    protected String resolution = "";
    /**
     * Stays null unless a subclass assigns it, and every lifecycle hook below checks for null
     * before using it.
     */
    protected EditorSaveTask editorController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.readIntent();
    }
    
    private void readIntent(){
        screenHeight = AppConfig.getInstance().screenHeight;
        statusBarHeight = AppConfig.getInstance().screenWidth;
        Intent intent = getIntent();
        previewRatioFlag = intent.getIntExtra("preview_ratio_flag", 1641);
        // Each optional extra overwrites its field only when present, so the field initializers
        // act as the defaults.
        if(intent.hasExtra("resolution"))
            resolution = intent.getStringExtra("resolution");
        
        if(intent.hasExtra("skin_number"))
            skinValue = intent.getFloatExtra("skin_number", 0.5F);
        
        if(intent.hasExtra("beauty_number"))
            beautyValue = intent.getFloatExtra("beauty_number", 0.5F);
        if(intent.hasExtra("filter_name"))
            filterName = intent.getStringExtra("filter_name");
        if(intent.hasExtra("sticker_name"))
            stickerName = intent.getStringExtra("sticker_name");
        if(intent.hasExtra("file_path"))
            filePath = intent.getStringExtra("file_path");
        if(intent.hasExtra("key_collage_paths"))
            collagePaths = intent.getStringArrayExtra("key_collage_paths");
        
        // A screen needs either a file path or at least one collage path. With neither, it shows a
        // toast, finishes and skips initEditor and initViews, so no views are wired.
        if(TextUtils.isEmpty(filePath)) {
            if(collagePaths == null || collagePaths.length <= 0) {
                ToastUtils.showShort(this, getResources().getString(R.string.invalid_file));;
                finish();
                return;
            }
        }
        
        // initEditor runs before initViews, so the subclass editor is set up before the base views
        // and initContentViews are looked up.
        initEditor();
        initViews();
    }
    
    /**
     * A single collage path counts as one image, so that case takes the single-image sizing path
     * in initViews.
     */
    protected boolean hasMultipleImages() {
        return collagePaths != null && collagePaths.length > 1;
    } 
    
    private void initViews(){
        backLayout = findViewById(R.id.base_editor_back_layout);
        backLayout.setOnClickListener(this);
        backText = findViewById(R.id.base_editor_back_text);
        backImage = findViewById(R.id.base_editor_back);
        boolean isFacebook = FacebookShareHelper.isFacebookIntent(getIntent());
        saveImage = (ImageView) findViewById(R.id.base_editor_save);
        // Normal launches keep the save button, shown selected only for non-VIP users when
        // need_charge is set. Facebook launches hide it and show fb_save instead, which onClick
        // routes to the same save.
        if(!isFacebook){
            saveImage.setSelected(AppConfig.getInstance().isVip() ? false : getIntent().getBooleanExtra("need_charge", false));
            saveImage.setOnClickListener(this);
        }else{
        	saveImage.setVisibility(View.GONE);
        	final View back = findViewById(R.id.fb_save);
        	back.setVisibility(View.VISIBLE);
        	back.setOnClickListener(this);
        }

        bottomLayout = findViewById(R.id.base_editor_bottom);
        hideView = findViewById(R.id.view_hide);
        
        collageTopLayout = findViewById(R.id.video_collage_top);
        collageTopLayout.setVisibility(hasMultipleImages() ? View.VISIBLE : View.GONE);
        // Watermarks are loaded only for multi-image collages; otherwise the field stays null.
        if (hasMultipleImages()) {
        	loadWatermark();
        }

        initContentViews();
        
        if (!hasMultipleImages()) {
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        	// The bar gets the height left under a screen-wide 3:4 preview. With a view height of
        	// 2000 and width 1080, 1080*4/3 = 1440 leaves 560 px. Below 130 dp the bar is fixed at
        	// 130 dp and bottomHeight is raised to match; otherwise the bar gets 160 dp while
        	// bottomHeight keeps the computed gap.
        	bottomHeight = (appGlobals.getViewHeight(getApplicationContext()))  - (int)((appGlobals.screenWidth*4) * 1.0F / 3.0F);
        	if(Dimen.dpToPx(130.0F) > bottomHeight ){
        		bottomHeight = Dimen.dpToPx(130.0F);
        	    params.height = Dimen.dpToPx(130.0F);	    
        	}else{
        		params.height = Dimen.dpToPx(160.0F);	    
        	}
        	
            bottomLayout.setLayoutParams(params);
        }
        
        // Flag 1638 stretches hideView to the screen height minus 65 dp and statusBarHeight, and
        // 1641 and 1640 clear the bottom bar background. Every flag reaches the final applyRatio,
        // and 1639 also calls it inside the branch.
        if(previewRatioFlag == 1639){
            applyRatio(previewRatioFlag);
        }else if(previewRatioFlag == 1638){
            int height = screenHeight - Dimen.dp65 - statusBarHeight;
            RelativeLayout.LayoutParams hideParams = (RelativeLayout.LayoutParams) hideView.getLayoutParams();
            hideParams.height = height;
            hideView.setLayoutParams(hideParams);
        }else if(previewRatioFlag == 1641 || previewRatioFlag == 1640){
            bottomLayout.setBackgroundColor(0);
        }
        
        applyRatio(previewRatioFlag);
    }
    
    private void loadWatermark() {
    	// An index of zero or below means no watermark; any other index is looked up in
    	// WatermarkConfig's list.
    	int selectedIndex = AppConfig.getInstance().getWatermarkIndex();
        watermark = selectedIndex <= 0 ? null : WatermarkConfig.getWatermarks().get(selectedIndex);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.base_editor_back_layout:
            goBack();
            break;
        case R.id.fb_save:   
        case R.id.base_editor_save:
            // When ClickUtils reports a fast click the tap is ignored, so both save buttons share
            // one guard.
            if(ClickUtils.isFastClick()){return;}
            saveResult();
            break;
        default:
            break;
        
        }
    }
    
    protected void goBack(){
        finish();
    }
    
    protected void requestStoragePermission(){
        PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
    }
    
    @Override
    public void finish() {
        // The save task's file is deleted on every finish while shouldRelease is true, before the
        // activity actually finishes.
        if(editorController != null && shouldRelease){
            editorController.deleteFile();
        }
        super.finish();
    }
    
    
    @Override
    protected void onDestroy() {
        if(editorController != null) editorController.release();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // The save task is cancelled before the activity pauses and prepared before resume
        // completes; onDestroy pairs these with release.
        if(editorController != null) editorController.cancel();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        if(editorController != null) editorController.prepare();
        super.onResume();
    }
    
    /**
     * initEditor and initContentViews run during setContentView, applyRatio receives the preview
     * flag, and saveResult handles both save buttons.
     */
    protected abstract void initEditor();
    protected abstract void initContentViews();
    protected abstract void applyRatio(int ratio);
    protected abstract void saveResult();

}
