/*
 * Shows the photos of one gallery bucket in a swipeable pager, with back, camera, delete, share
 * and edit-or-choose actions on the photo in view. Setup waits for storage permission. The bucket
 * list then comes from the GalleryDataServer singleton, or, if it has none yet, from a refresh
 * whose completion calls OnRefreshCompleted. The adapter is built only once the pager has a
 * measured non-zero size. From then on mImgList and mCurrIndex are the shared state that paging,
 * deletion, sharing, editing and the touch lock all read. Results from screens it opens are mostly
 * passed back to its own caller by setting a result and finishing.
 */
package com.melnetor.gallery.imgbrowse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.ClickUtil;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.util.ViewUtils;
import com.cydelor.advanceditor.editbase.b.AlterDialogHelper;
import com.melnetor.selfie.dialog.CommonDialog;
import com.melnetor.selfie.route.Router;
import com.cydelor.common.ui.util.PermissionUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * The activity is its own click listener, page-change listener, data-refresh listener and pager
 * touch listener, so all of those callbacks meet in this one object.
 */
public class BrowseImgActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        GalleryDataServer.OnRefreshCompleteListener, TouchViewPager.IDisPatchListener {
    /**
     * Intent extra that holds the bucket id, read as an int with default 0, whatever the key's
     * text says.
     */
    public static final String KEY_IMG_LIST = "img_list_dir";

    /**
     * These four codes become showAskDialog's type. The PERMISSION codes ask for the permission
     * again, and the SETTING codes send the user to this app's system settings page.
     */
    private static final int FLAG_REQ_PERMISSION_CAMERA = 1;
    private static final int FLAG_REQ_PERMISSION_STORE = 2;
    private static final int FLAG_REQ_SETTING_CAMERA = 3;
    private static final int FLAG_REQ_SETTING_STORE = 4;
    private ImageView iv_back;
    private ImageView iv_camera;
    private ImageButton ibtn_delete;
    private LinearLayout ll_editor;
    private ImageButton ibtn_share;
    private ImageView iv_editor;
    private TextView tv_editor;
    private TouchViewPager pager_img;
    private TextView mTvTopImgPosition = null;

    /**
     * This is the same list object as the bucket's innerItem, so deleteImg's removal also changes
     * the bucket's list. It stays null until initAdapter finds the bucket.
     */
    private List<PhotoInfo> mImgList;
    /**
     * Position of the photo in view. It starts from the "index" extra and is then updated by
     * onPageSelected and after a deletion.
     */
    private int mCurrIndex;
    private ImgViewPagerAdapter adapter;
    /**
     * Kept in a field so that the dialog's own button listeners can dismiss it.
     */
    Dialog mDeleteAlterDialog;
    /**
     * These four flags come from intent extras of the same names in initControls. They choose the
     * editor button's icon and label, and whether clickEditor posts a PhotoEvent.
     */
    private boolean isPhotoEvent = false;
    private boolean mIsFromMKCamera = false;
    private boolean mIsGoToSticker = false;
    private boolean isFromCamera = false;

    /**
     * Bucket id read from the KEY_IMG_LIST extra and looked up in initAdapter.
     */
    int mBucketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_img);
        // Controls are set up here only when storage permission is already held. Otherwise setup
        // waits until onRequestPermissionsResult calls initControls after a grant for request code
        // 10.
        if (PermissionUtil.checkStoragePermission(this)) {
            initControls();
        }
    }

    private void initControls() {
        isPhotoEvent = getIntent().getBooleanExtra("isPhotoEvent", false);
        mIsFromMKCamera = getIntent().getBooleanExtra("mIsFromMKCamera", false);
        mIsGoToSticker = getIntent().getBooleanExtra("mIsGoToSticker", false);
        isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);

        iv_back = findViewById(R.id.iv_back);
        iv_camera = findViewById(R.id.iv_camera);
        ibtn_delete = findViewById(R.id.ibtn_delete);
        ll_editor = findViewById(R.id.ibtn_editor);
        ibtn_share = findViewById(R.id.ibtn_share);
        iv_editor = findViewById(R.id.iv_editor);
        tv_editor = findViewById(R.id.tv_editor);

        mTvTopImgPosition = findViewById(R.id.tv_image_position);

        // isPhotoEvent wins over the camera flags. Picking for a PhotoEvent hides camera and share
        // and shows the choose label. Coming from a camera keeps those buttons but also shows
        // choose. Every other case shows the advanced editor icon.
        if (isPhotoEvent) {
            iv_camera.setVisibility(View.GONE);
            ibtn_share.setVisibility(View.GONE);
            iv_editor.setImageResource(R.drawable.gallery_browse_pre_editor_selector);
            tv_editor.setText(R.string.gallery_choose_picture);
        } else if (isFromCamera || mIsFromMKCamera) {
            iv_editor.setImageResource(R.drawable.gallery_browse_pre_editor_selector);
            tv_editor.setText(R.string.gallery_choose_picture);
        } else {
            iv_editor.setImageResource(R.drawable.gallery_browse_advance_editor_selector);
            tv_editor.setText(R.string.gallery_from_share_to_galler);
        }

        iv_back.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        ibtn_delete.setOnClickListener(this);
        ll_editor.setOnClickListener(this);
        ibtn_share.setOnClickListener(this);

        // Ripple backgrounds need API 21, so older devices keep the backgrounds set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_back.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            iv_camera.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            ll_editor.setBackgroundResource(R.drawable.commonui_ripple_bg);
            ibtn_delete.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            ibtn_share.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }

        pager_img = findViewById(R.id.pager_img);
        pager_img.addOnPageChangeListener(this);
        // Keeps one page on each side of the current one built.
        pager_img.setOffscreenPageLimit(1);

        mBucketId = getIntent().getIntExtra(KEY_IMG_LIST, 0);
        GalleryDataServer ds = GalleryDataServer.getInstance(BrowseImgActivity.this);
        List<GalleryUtil.BucketInfo> list = ds.getDataBuckets();
        // With buckets already loaded the pager is set up now. Otherwise the activity registers
        // for OnRefreshCompleted and starts a refresh, so initViewPager runs later from that
        // callback.
        if (list != null && list.size() > 0) {
            initViewPager();
        } else {
            ds.addClientListener(this);
            ds.refreshData();
        }

        // Mirrors the window when Utils.isRtlLayout reports a right-to-left layout.
        // setLayoutDirection needs API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(Utils.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void initViewPager() {
        // The adapter needs the pager's pixel size, so setup waits for ViewUtils.getViewSize's
        // callback. A zero width or height skips building the adapter.
        ViewUtils.getViewSize(pager_img, new ViewUtils.Call() {
            @Override
            public void success(int width, int height) {
                if (width != 0 && height != 0) {
                    initAdapter(width, height);
                }
            }
        });
    }

    private void initAdapter(int width, int height) {
        GalleryDataServer ds = GalleryDataServer.getInstance(BrowseImgActivity.this);
        // An unknown bucket id leaves mImgList and adapter null. The action handlers check
        // mImgList for null before using it.
        GalleryUtil.BucketInfo bi = ds.getBucket(mBucketId);
        if (bi != null) {
            mImgList = bi.innerItem;
            // With no "index" extra the pager opens on position 1, which is the second item.
            mCurrIndex = getIntent().getIntExtra("index", 1);
            adapter = new ImgViewPagerAdapter(this, mImgList);
            adapter.setSize(width, height);
            // The size and start position are handed over before setAdapter. The adapter is also
            // added as a page-change listener, so it gets the same page events as this activity.
            adapter.initPosition(mCurrIndex);
            pager_img.setAdapter(adapter);
            pager_img.addOnPageChangeListener(adapter);
            pager_img.setCurrentItem(mCurrIndex);

            // The touch listener is installed only after an adapter exists, so dispatch is never
            // called before the pager is set up.
            pager_img.setDispatchListener(this);
        }

        // Runs even when the bucket was missing; checkEditorEnable then returns early on the null
        // list.
        checkEditorEnable(mCurrIndex);
    }

    /**
     * Turns the editor button on or off for a valid position, off only for type-2 items. An
     * out-of-range position leaves it as it is: with 3 items, position 3 returns at once.
     */
    public void checkEditorEnable(int position) {
        if (mImgList == null || mImgList.size() <= position || position < 0) {
            return;
        }
        PhotoInfo photoInfo = mImgList.get(position);
        // items of type 2 cannot be edited
        if (photoInfo != null && photoInfo.getType() == 2) {
            ll_editor.setEnabled(false);
        } else {
            ll_editor.setEnabled(true);
        }
    }


    /**
     * scrolledPosition holds the last position reported by onPageScrolled, and is -1 before any
     * scroll. preState holds the previous scroll state, used to spot how a drag ended.
     */
    private int scrolledPosition = -1;
    private int preState = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        scrolledPosition = position;
        // The counter is 1-based and uses mCurrIndex, not the scrolled position: index 0 in a
        // 5-item list reads "1/5".
        mTvTopImgPosition.setText((mCurrIndex + 1) + "/" + mImgList.size());
    }

    @Override
    public void onPageSelected(int position) {
        mCurrIndex = position;
        checkEditorEnable(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging and 0 is idle. A drag that drops straight to idle, without settling
        // on another page, means nothing moved. If that happens on the first or the last page, the
        // same toast is shown for both ends.
        if (preState == 1 && state == 0) {
            if (scrolledPosition == 0) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(this, getResources().getString(R.string.gallery_browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        preState = state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go only to super, and OK results that carry no data are ignored.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (null == data) {
            return;
        }
        // Return types 1, 4 and 5 are passed back to this activity's caller with the same value,
        // and the activity finishes before the request-code switch below runs.
        int shareActivityReturnType = data.getIntExtra("shareActivityReturnType", 0);

        if(shareActivityReturnType == 1) {
            Intent intent = new Intent();
            intent.putExtra("shareActivityReturnType", 1);
            setResult(RESULT_OK, intent);
            finish();
        } else if(shareActivityReturnType == 4) {
            Intent intent = new Intent();
            intent.putExtra("shareActivityReturnType", 4);
            setResult(RESULT_OK, intent);
            finish();
        } else if(shareActivityReturnType == 5) {

            Intent intent = new Intent();
            intent.putExtra("shareActivityReturnType", 5);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Each case below passes a "toback" class name up to this activity's caller, but only when
        // that name is not this class's canonical name.
        switch (requestCode) {
            case 0:
                if (null != data && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Request 4097 also passes return type 2 back to the caller.
            case 4097:
                if (null != data && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                if (shareActivityReturnType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Request 101 passes back type 5. For any other type it passes back the returned Uri
            // and the "shareImagePath" extra as its own result.
            case 101:
                if (null != data && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                if (shareActivityReturnType == 5) {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Uri uri = data.getData();
                    String imagePath = data.getStringExtra("shareImagePath");
                    Intent intent = new Intent();
                    intent.putExtra("shareImagePath", imagePath);
                    intent.setData(uri);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped whenever ClickUtil.isClickable returns false.
        if (!ClickUtil.isClickable()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_camera) {
            goToCamera();
        } else if (id == R.id.ibtn_delete) {
            deleteImg();
        } else if (id == R.id.ibtn_editor) {
            clickEditor();
        } else if (id == R.id.ibtn_share) {
            clickShare();
        }

    }

    private void clickShare() {
        // A negative index, or one past the end of the list, does nothing. A null list also does
        // nothing.
        if (mCurrIndex < 0) {
            return;
        }
        if (mImgList != null && mCurrIndex >= mImgList.size()) {
            return;
        }
        if (mImgList != null) {
            // The item's _data is used as the file path. If the file is gone, a load-failed toast
            // is shown and the share stat is not logged.
            File file = new File(mImgList.get(mCurrIndex)._data);
            if (!file.exists()) {
                Toast.makeText(BrowseImgActivity.this, getResources().getString(R.string.gallery_edt_tst_load_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_share_click");
            // The photo goes to the share screen, as the gallery's own share action hands it.
            Router.getInstance().build("share")
                    .setData(Uri.fromFile(file))
                    .putExtra("shareImagePath", file.getPath())
                    .putExtra("shareActivityCallFromBrowseimage", 5)
                    .exec(this);
        }
    }

    /**
     * No camera is started here. The activity hands return type 2 to its caller and closes,
     * leaving that caller to act on it.
     */
    private void goToCamera() {
        Intent intent = new Intent();
        intent.putExtra("shareActivityReturnType", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deleteImg() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_delete_click");
        // Only the confirm listener deletes anything. The cancel listener just dismisses the
        // dialog.
        mDeleteAlterDialog = AlterDialogHelper.createConfirmDialog(BrowseImgActivity.this, getResources().getString(R.string.gallery_dialog_delete_alter_main_text2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the list is non-empty, the index is in range and the
                // current item has a path.
                if (mImgList != null && mImgList.size() > 0
                        && (mCurrIndex >= 0 && mCurrIndex < mImgList.size())
                        && !TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {
                    String curToDeleteData = mImgList.get(mCurrIndex)._data;

                    // The path of the item after the current one is taken before removal. With 5
                    // items, index 3 (size-2) takes item 4 and index 1 takes item 2. The last
                    // index, 4, takes none.
                    String nextToShowData = null;

                    if (mCurrIndex == mImgList.size() - 2) {
                        if ((mImgList.size() - 1) >= 0) {
                            nextToShowData = mImgList.get(mImgList.size() - 1)._data;
                        }
                    } else if ((mCurrIndex + 1) < mImgList.size()) {
                        nextToShowData = mImgList.get(mCurrIndex + 1)._data;
                    }

                    // The item is removed from the shared list first. The adapter then removes
                    // entries by path string, the next item's path and then the deleted one, with
                    // a notify after each removal.
                    mImgList.remove(mCurrIndex);

                    if (nextToShowData != null) {
                        adapter.remove(nextToShowData);
                        adapter.notifyDataSetChanged();
                    }

                    adapter.remove(curToDeleteData);
                    adapter.notifyDataSetChanged();

                    // Clamps the index to the shorter list. Deleting index 4 of 5 leaves 4 items
                    // and index 3. Deleting the only photo gives -1, and the screen finishes.
                    mCurrIndex = Math.min(mCurrIndex, mImgList.size() - 1);
                    pager_img.setCurrentItem(mCurrIndex);

                    // finish does not return, so file deletion, the event post and the dismiss
                    // below still run after the last photo is deleted.
                    if (mImgList.size() == 0) {
                        finish();
                    }
                    // The single path is passed to both the image and the video delete helpers.
                    String path[] = new String[1];
                    path[0] = curToDeleteData;
                    Utils.deleteImage(BrowseImgActivity.this, path);
                    Utils.deleteVideo(BrowseImgActivity.this, path);
                    // The event is marked as coming from this browse screen and posted on the
                    // default EventBus for any subscriber.
                    DeleteImageEvent event = new DeleteImageEvent();
                    event.setBrowseActDeleteImg(true);
                    EventBus.getDefault().post(event);
                    checkEditorEnable(mCurrIndex);
                    if (mDeleteAlterDialog != null) {
                        mDeleteAlterDialog.dismiss();
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteAlterDialog != null) {
                    mDeleteAlterDialog.dismiss();
                }
            }
        });
        // Any exception thrown by show is printed and not passed on.
        try {
            mDeleteAlterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The edit stat is logged before the bounds checks. A PhotoEvent is posted only when one of
     * the three flags is set; any other case does nothing.
     */
    private void clickEditor() {
        OnEvent.onEventWithoutArgs(getApplicationContext(), "browseImage_edit_click");
        if (mCurrIndex < 0) {
            return;
        }
        if (mImgList != null && mCurrIndex >= mImgList.size()) {
            return;
        }
        if (mImgList != null) {
            File file = new File(mImgList.get(mCurrIndex)._data);
            Uri uri = Uri.fromFile(file);
            if (isPhotoEvent || mIsFromMKCamera || mIsGoToSticker) {
                // Hands the current PhotoInfo to subscribers with Style.SINGLE, then closes this
                // screen.
                EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, mImgList.get(mCurrIndex)));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    /**
     * Every close, including those from results, camera and deletion, plays gallery_push_out as
     * the exit animation with no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.gallery_push_out);
    }

    /**
     * While the pager is touched, every button is turned off so no tap fires mid-gesture. On
     * release they are turned back on, with the editor enabled only for a non-video item in range.
     * The type-2 check from checkEditorEnable is not applied here.
     */
    @Override
    public void dispatch(boolean isTouch) {
        if (isTouch) {
            Log.e("tp", "viewpager onTouch");
            iv_back.setEnabled(false);
            iv_camera.setEnabled(false);;
            ibtn_delete.setEnabled(false);
            ibtn_share.setEnabled(false);
            ll_editor.setEnabled(false);
            iv_editor.setEnabled(false);
        } else {
            Log.e("tp", "viewpager not onTouch");
            iv_back.setEnabled(true);
            iv_camera.setEnabled(true);;
            ibtn_delete.setEnabled(true);
            ibtn_share.setEnabled(true);
            if (mImgList != null && mCurrIndex >= 0 && mImgList.size() > mCurrIndex) {
                if (!mImgList.get(mCurrIndex).isVideo()) {
                    ll_editor.setEnabled(true);
                    iv_editor.setEnabled(true);
                }
            }
        }
    }

    /**
     * Called when the refresh started in initControls finishes. The pager setup then reads the
     * buckets again through initAdapter.
     */
    @Override
    public void OnRefreshCompleted(GalleryDataServer source) {
        initViewPager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 is handled as the storage request, and a grant runs initControls. A
        // denial still open to a rationale gets a dialog that asks again. Otherwise, as after
        // "don't ask again", the dialog points to settings.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initControls();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showAskDialog(FLAG_REQ_PERMISSION_STORE);
                    } else {
                        showAskDialog(FLAG_REQ_SETTING_STORE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. The PERMISSION types hide
     * cancel, so OK is the only way out. The SETTING types relabel OK as the settings action.
     * Cancel closes the activity too.
     */
    private void showAskDialog(final int type) {
        final Dialog dialog = CommonDialog.createAlertDialog(this, null, null, null);
        dialog.setCancelable(false);
        TextView content = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView guide_common_ok = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView guide_common_cancel = dialog.findViewById(R.id.alter_dialog_cancel);
        dialog.setCancelable(false);

        if (type == FLAG_REQ_PERMISSION_STORE) {
            content.setText(getString(R.string.request_storage_show_tips));
            guide_common_cancel.setVisibility(View.GONE);
        } else if (type == FLAG_REQ_PERMISSION_CAMERA) {
            content.setText(R.string.request_camera_show_tips);
            guide_common_cancel.setVisibility(View.GONE);
        } else if (type == FLAG_REQ_SETTING_CAMERA) {
            content.setText(R.string.request_setting_camera_permission);
            guide_common_ok.setText(getString(R.string.request_permission_setting));
        } else if (type == FLAG_REQ_SETTING_STORE) {
            content.setText(R.string.request_setting_storage_permission);
            guide_common_ok.setText(getString(R.string.request_permission_setting));
        }
        guide_common_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK asks for the permission again through PermissionUtil, or opens the settings
                // page, and then dismisses the dialog.
                if (type == FLAG_REQ_PERMISSION_CAMERA) {
                    PermissionUtil.checkCameraPermission(BrowseImgActivity.this);
                } else if (type == FLAG_REQ_PERMISSION_STORE) {
                    PermissionUtil.checkStoragePermission(BrowseImgActivity.this);
                } else if (type == FLAG_REQ_SETTING_STORE || type == FLAG_REQ_SETTING_CAMERA) {
                    getAppDetailSettingIntent(BrowseImgActivity.this);
                }
                dialog.dismiss();
            }
        });
        guide_common_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BrowseImgActivity.this.finish();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system settings page of this app.
     */
    private void getAppDetailSettingIntent(Context context) {
        // NEW_TASK is added before starting the settings screen.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the standard app-details action gets a package URI. API 8 and below open the
        // InstalledAppDetails class with the package name as an extra. Together the two branches
        // cover every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Like onResume and onDestroy, this forwards the lifecycle step to the adapter only once it
     * has been built.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
    }

}
