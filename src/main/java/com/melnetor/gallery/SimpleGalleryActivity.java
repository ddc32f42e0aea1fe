/*
 * Extends the gallery activity to drive its full-screen photo browser and fill the shared app
 * configuration with the screen size and application context at creation. Opening a photo shows
 * the browse layer, waits for the pager to be measured, then builds an adapter over the photo's
 * bucket and sets the confirm button for the current item. For type 2 items the button shows a
 * slideshow form; for others it keeps the editor form, or a cut form when a static flag was set by
 * a sticky GalleryMessage. The type from the latest photo event decides whether a launch of the
 * advanced editor is sent to an external slideshow app instead. Outgoing file URIs are rewritten
 * as content URIs on API 24 and above.
 */
package com.melnetor.gallery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnetor.filter.R;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.ViewUtils;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.util.ScreenFocusHelper;
import com.melnetor.util.SettingsProvider;
import com.melnetor.util.ScreenSize;
import com.melnetor.util.CommonUtils;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FilmoraGoProActivity;
import com.melnetor.selfie.InstaStoryProActivity;
import com.melnetor.selfie.CutoutLayoutHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SimpleGalleryActivity extends GalleryActivity {
    private static final String TAG = "SimpleGalleryActivity";
    /**
     * Shared singleton: onCreate writes the display size and application context into it, and its
     * VIP status turns off both ad checks.
     */
    protected final AppConfig mConfig = AppConfig.getInstance();
    /**
     * Set from each photo event before the superclass handles it, so it reflects the most recent
     * event.
     */
    protected boolean isVideoType = false;
    /**
     * Keeps the ad button from being inflated into the confirm button more than once per activity
     * instance.
     */
    private boolean isAddDiversion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSize size = SettingsProvider.INSTANCE.getScreenSize(SimpleGalleryActivity.this);
        mConfig.displayWidth = size.getWidth();
        mConfig.displayHeight = size.getHeight();
        mConfig.appContext = getApplicationContext();
        // The top divider is hidden only from API 21 on, and only when the current layout contains
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View mTopLine = findViewById(com.melnetor.filter.R.id.top_line);
            if (mTopLine != null) {
                mTopLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setContentView(View contentView) {
        // Applied after the superclass installs the view, so cutout adjustment covers content set
        // through this overload.
        super.setContentView(contentView);
        CutoutLayoutHelper.INSTANCE.applyCutoutLayoutToView(this,contentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bucket data is cleared on teardown; the null check covers an activity destroyed before
        // any buckets were loaded.
        if (mDataBuckets != null) {
            mDataBuckets.clear();
        }
    }

    @Override
    protected void jumpToBrowsePhoto(final PhotoInfo pd) {
        //调整视图容器
        if (mIvFolder != null) mIvFolder.setVisibility(View.GONE);
        if (mViewBrowseLayout != null) {
            mViewBrowseLayout.setVisibility(View.VISIBLE);
            // The empty listener makes the browse layer clickable, so taps on it are consumed
            // rather than passing to the views beneath.
            mViewBrowseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // The extra button appears only when the gallery property enables external actions.
        if(mBrowseExtraBtn!=null && mProperty!=null && mProperty.enableExtern){
            bindPropertyResId(mBrowseExtraBtn,"browseextrabtn");
            mBrowseExtraBtn.setVisibility(View.VISIBLE);
            mBrowseExtraBtn.bringToFront();
            mBrowseExtraBtn.setOnClickListener(this);
        }
        // Adapter creation waits until the pager has a measured size; if either dimension is zero,
        // no adapter is built.
        ViewUtils.getViewSize(mBrowseTouchViewPager, new ViewUtils.Call() {
            @Override
            public void success(int width, int height) {
                if (0 == width || 0 == height) return;
                initViewPageDateAdapter(pd, width, height);
            }
        });
    }

    @Override
    public void onPhotoEvent(PhotoEvent photoEvent) {
        // Recorded before delegating, so anything the superclass triggers already sees the new
        // type.
        isVideoType = photoEvent.getPhotoInfo().isVideo();
        super.onPhotoEvent(photoEvent);
    }

    /**
     * Takes the bucket from the gallery layout, falling back to the data server by the photo's
     * bucket id, and returns without changes if neither yields one.
     */
    private void initViewPageDateAdapter(PhotoInfo pd, int width, int height) {
        // 全屏浏览视图适配器
        mBucketInfo = mGalleryLayout.getBucketInfo();
        if (mBucketInfo == null && mGalleryDataServer != null) {
            mBucketInfo = mGalleryDataServer.getBucket(pd._bucket_id);
        }
        if (mBucketInfo == null) {
            return;
        }

        if (mBucketInfo != null) {
            mImgList = mBucketInfo.innerItem;
            mCurrIndex = getPhotoIndexInBucket(pd);

            if (mTvBrowsePosition != null) {
                mTvBrowsePosition.setVisibility(View.VISIBLE);
                // The position text shows the one-based index, so the first of 5 photos reads
                // "1/5".
                mTvBrowsePosition.setText((mCurrIndex + 1) + "/" + mBucketInfo.innerItem.size());
            }

            if (mImgViewPagerAdapter != null) {
                // The old adapter is detached as a page listener so it stops receiving page
                // changes alongside the new one.
                mBrowseTouchViewPager.removeOnPageChangeListener(mImgViewPagerAdapter);
            }
            mImgViewPagerAdapter = new ImgViewPagerAdapter(SimpleGalleryActivity.this, mImgList);
            mImgViewPagerAdapter.setSize(width, height);
            // The start position is given to the adapter before it is attached and before the
            // pager moves to that page.
            mImgViewPagerAdapter.initPosition(mCurrIndex);
            mBrowseTouchViewPager.setAdapter(mImgViewPagerAdapter);
            mBrowseTouchViewPager.addOnPageChangeListener(mImgViewPagerAdapter);
            mBrowseTouchViewPager.setCurrentItem(mCurrIndex);
            // While a finger is on the pager every action button is disabled; on release the
            // confirm button comes back only if the current index is inside the list.
            mBrowseTouchViewPager.setDispatchListener(new TouchViewPager.IDisPatchListener() {
                @Override
                public void dispatch(boolean isTouching) {
                    if (mTvBack != null) mTvBack.setEnabled(!isTouching);
                    if (mBrowseExtraBtn != null) mBrowseExtraBtn.setEnabled(!isTouching);
                    if (mBrowseDelBtn != null) mBrowseDelBtn.setEnabled(!isTouching);
                    if (mBrowseShareBtn != null) mBrowseShareBtn.setEnabled(!isTouching);
                    if (mBrowseConfirmBtn != null)
                        mBrowseConfirmBtn.setEnabled(!isTouching && mImgList != null && mCurrIndex >= 0 && mImgList.size() > mCurrIndex);
                }
            });
        }
        checkEditorEnable(mCurrIndex);
    }

    @Override
    public final boolean canLoadAd() {
        return !mConfig.isVip();
    }

    @Override
    public final boolean canShowAd() {
        return !mConfig.isVip();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.lanrovo.sdk.R.anim.slide_in_back, com.lanrovo.sdk.R.anim.slide_out_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // From API 24 on, file URIs in the data or EXTRA_STREAM are turned into FileProvider
        // content URIs with read permission granted. If the data or stream URI cannot be
        // converted, the start is dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //发送文件
            Uri uri = intent.getData();
            if (uri != null && uri.getScheme().equals("file")) {
                File file = new File(uri.getPath());
                try {
                    // The authority is the package name plus ".provider"; any exception, such as a
                    // file outside the provider's configured paths, aborts the start.
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    return;
                }
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            //发送图片
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null && uri.getScheme().equals("file")) {
                File file = new File(uri.getPath());
                try {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        super.startActivityForResult(intent, requestCode);
        // The forward slide pairs with the back slide that finish plays.
        overridePendingTransition(com.lanrovo.sdk.R.anim.slide_in, com.lanrovo.sdk.R.anim.slide_out);
    }

    @Override
    protected boolean bindPropertyResId(View childView,final String key){
        // Only the confirm button key is handled here: its label is taken from the property's
        // action resource, and a missing mapping or zero resource returns false without falling
        // back to the superclass.
        if(!TextUtils.isEmpty(key)&& "browseconfirmbtn".equals(key)){
            if(mProperty!=null
                    && mProperty.mapActions.get(key)!=null){
                int resId = mProperty.mapActions.get(key).resId;
                if(resId!=0 && childView!=null){
                    ((TextView)childView.findViewById(com.melnetor.common.R.id.tv_editor)).setText(resId);
                    return true;
                }
            }
            return false;
        }
        return super.bindPropertyResId(childView,key);
    }

    private static final String CUT_MODE = "cut";
    /**
     * Static, so it is shared by all instances and outlives any one activity; only the sticky
     * message handler changes it.
     */
    private static boolean isCutMode = false;

    @Override
    public void checkEditorEnable(int curIndex){
        // A null list or an out-of-range index leaves the confirm button as it is.
        if (mImgList != null && mImgList.size() > curIndex && curIndex >= 0) {
            PhotoInfo pd = mImgList.get(curIndex);
            if(pd!=null && pd.getType()==2){
                if(mBrowseConfirmBtn != null) {
                    // The ad button is added on the first type 2 item and kept for later ones.
                    if (!isAddDiversion) {
                        addAdButton(mBrowseConfirmBtn);
                        isAddDiversion = true;
                    }
                    setSlideShowBtVisibility(mBrowseConfirmBtn, true);
                    mBrowseConfirmBtn.setEnabled(true);
                    // A statistics event is logged each time a type 2 item brings up the slideshow
                    // form.
                    OnEvent.onEvent(this, "edit_videoedit_show");
                }
            }else{
                //不是视频时，判断是否是抠图模式，如果是，那就更改文案和icon
                if(mBrowseConfirmBtn != null) {
                    // Cut mode only swaps icon and text; when it is off, whatever icon and text
                    // the button already has stay in place.
                    if (isCutMode) {
                        ((ImageView) mBrowseConfirmBtn.findViewById(com.melnetor.common.R.id.iv_editor))
                                .setImageResource(com.melnetor.selfie.R.drawable.gallery_cut_selector);
                        ((TextView) mBrowseConfirmBtn.findViewById(com.melnetor.common.R.id.tv_editor))
                                .setText(getResources().getString(com.melnetor.common.R.string.string_editor_cut));
                    }
                    setSlideShowBtVisibility(mBrowseConfirmBtn, false);
                    mBrowseConfirmBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * Showing the slideshow form hides the editor text and icon and shows the slideshow container
     * when the layout has one; hiding it does the reverse.
     */
    private void setSlideShowBtVisibility(View view,boolean isShow) {
        view.findViewById(com.melnetor.common.R.id.tv_editor).setVisibility(isShow ? View.GONE : View.VISIBLE);
        view.findViewById(com.melnetor.common.R.id.iv_editor).setVisibility(isShow ? View.GONE : View.VISIBLE);
        if (view.findViewById(com.melnetor.selfie.R.id.ll_editor_slideshow_bt) != null) {
            view.findViewById(com.melnetor.selfie.R.id.ll_editor_slideshow_bt).setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void addAdButton(View parent) {
        // The inflated layout is attached as a child of parent, which must be a ViewGroup or the
        // cast throws.
        View.inflate(this, com.melnetor.selfie.R.layout.item_gallery_ad_button, (ViewGroup) parent);
    }

    private static final String EDIT_CLASS_NAME = "com.melnetor.selfie.editor.advance.EditorActivity";

    @Override
    protected boolean jumpToOtherActivityThroughGallery(Intent intent){
        if(intent != null) {
            String className = intent.getComponent().getClassName();
            if(isVideoType && EDIT_CLASS_NAME.equals(className)){
                jumpToSlideShow();
                return true;
            }
        }
        return super.jumpToOtherActivityThroughGallery(intent);
    }

    /**
     * Picks a third-party package by API level (below 24 versus 24 and up). If it is missing, the
     * matching in-app promo page opens tagged "from"="gallery" and "detail" is logged; otherwise
     * the app is launched in a fresh task and "open" is logged. With no launch intent the event
     * still goes out, but with an empty map.
     */
    private void jumpToSlideShow(){
        Map<String,String> map = new HashMap<>();
        String packageName;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            packageName = "instagramstory.maker.unfold";
        } else {
            packageName = "com.wondershare.filmorago";
        }
        if (!CommonUtils.isPackageInstalled(this, packageName)) {
            Class destinationActivity = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N ? InstaStoryProActivity.class : FilmoraGoProActivity.class;
            Intent intent = new Intent(this, destinationActivity);
            intent.putExtra("from", "gallery");
            startActivity(intent);
            map.put("pageshow","detail");
        } else {
            PackageManager packageManager = getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(launchIntent);
                map.put("pageshow","open");
            }
        }
        OnEvent.onEventWithArgs(this, "edit_videoedit_editingclick", map);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenFocusHelper.onFocusChanged(SimpleGalleryActivity.this, hasFocus);
    }

    /**
     * Being sticky, a message posted before this activity registered is still delivered; removing
     * it afterwards keeps it from reaching later subscribers. Any text other than "cut" turns cut
     * mode off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(GalleryMessage message) {
        Log.d(TAG, "onMessageEvent: " + message.getMessage());
        isCutMode = CUT_MODE.equals(message.getMessage());
        EventBus.getDefault().removeStickyEvent(GalleryMessage.class);
    }
}
