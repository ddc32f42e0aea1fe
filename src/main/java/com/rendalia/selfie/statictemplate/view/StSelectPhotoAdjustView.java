/*
 * Photo-slot picker bar: a horizontal RecyclerView of slots backed by PhotoSelectAdapter, a count
 * tip, a confirm button and a small popup offering album or crop for one slot. setAdapterData must
 * run first, because it builds the adapter that most other methods read. photoList mirrors the
 * path of each slot and is updated on add and delete. On confirm, the adapter's paths are copied
 * into it through TaskExecutor and handed to SelectPhotoListener. While the popup is open the
 * activity window fades through an animated alpha, which is restored on dismiss.
 */
package com.rendalia.selfie.statictemplate.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnetor.TaskExecutor;
import com.melnetor.ui.LoadingDialog;
import com.melnetor.util.DisplaySize;
import com.melnetor.util.ToastUtils;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.adapter.PhotoSelectAdapter;
import com.cydelor.common.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * pip choose pictures popwindow
 * 选择图片pippop---裁剪替换按钮组件
 */
public class StSelectPhotoAdjustView extends FrameLayout {
    /**
     * Number of slots the user must fill. It is -1 until the five-argument setAdapterData sets it,
     * and while it stays -1 isAllSelected cannot be true.
     */
    public int maxSelectCount = -1;
    private RelativeLayout select_photo_tips_layout;
    private TextView tv_tips_1;
    private TextView tv_tips_2;
    private TextView tv_tips_3;
    private TextView tvSure;
    private RecyclerView rv_list;

    private PopupWindow editPop;
    private PhotoSelectAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Activity context;
    private LoadingDialog progressDialog;
    private String rootPath;

    /**
     * Slot-indexed paths; an empty string marks a slot the user cleared.
     */
    private List<String> photoList = new ArrayList<>();

    private EditPhotoListener listener = null;
    private SelectPhotoListener callbackListener = null;

    private Handler handler;
    private boolean confirmClick = false;
    /**
     * Selection mode. In modes 1 and 2 the confirm button is enabled only when every slot is
     * filled, and mode 1 also starts with it disabled.
     */
    private int mode = -1;
    private LinearLayout select_photo_root;

    public StSelectPhotoAdjustView(Context context) {
        this(context, null);
    }

    public StSelectPhotoAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StSelectPhotoAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    protected void initView() {
        handler = new Handler(Looper.getMainLooper());
        inflate(getContext(), R.layout.layout_st_select_photo, this);
        select_photo_root = findViewById(R.id.select_photo_root);
        select_photo_tips_layout = findViewById(R.id.select_photo_tips_layout);
        tv_tips_1 = findViewById(R.id.select_phot_tip_1);
        tv_tips_2 = findViewById(R.id.select_phot_tip_2);
        tv_tips_3 = findViewById(R.id.select_phot_tip_3);
        tvSure = findViewById(R.id.select_photo_sure);
        tvSure.setOnClickListener(this::onSureClick);

        rv_list = findViewById(R.id.select_photo_rv_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_list.setLayoutManager(layoutManager);
        // The activity and loading dialog are kept only when the context is a FragmentActivity;
        // otherwise dismissLoading does nothing.
        if (getContext() instanceof FragmentActivity) {
            context = (Activity) getContext();
            progressDialog = LoadingDialog.create(context);
        }
        initPopup();
    }

    private void onSureClick(View sureButton) {
        if (photoList == null) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }
        confirmClick = true;
        if (callbackListener != null) {
            // Zero photos gives a toast. A partial selection passes this check, but
            // onSureClickImpl then acts only when every slot is filled.
            if (adapter.getPhotoCount() == 0) {
                ToastUtils.showShort(getContext(), getResources().getString(R.string.str_none_photo_selected));
            } else {
                this.onSureClickImpl();
            }
        }
    }

    private void onSureClickImpl() {
        if (callbackListener != null && isAllSelected()) {
            TaskExecutor.getInstance().execute(this::notifyPhotosSelected);
        }
    }

    private void notifyPhotosSelected() {
        if (callbackListener != null && photoList != null && !photoList.isEmpty()) {
            // Each slot index is looked up in the adapter's SparseArray, and an index it lacks
            // yields null in photoList. Example: three slots with paths under keys 0, 1 and 2
            // replace all three entries in order.
            SparseArray<String> dataList = adapter.getPhotoPaths();
            for (int i = 0; i < photoList.size(); i++) {
                photoList.set(i, dataList.get(i));
            }
            callbackListener.onPhotosChanged(photoList);
        }
    }

    public boolean isAllSelected() {
        return adapter.getPhotoCount() == maxSelectCount;
    }

    public void setAdapterData(List<String> pathList, boolean mGalleryFirst, int selectPosition, int selectModel, int maxSelectCount) {
        this.mode = selectModel;
        this.maxSelectCount = maxSelectCount;
        // mode and maxSelectCount are set first because the overload below reads both for the tip
        // text, the adapter size and the button state.
        setAdapterData(pathList, mGalleryFirst, selectPosition);
    }

    public void setAdapterData(List<String> pathList, boolean mGalleryFirst, int selectPosition) {
        // Starts disabled in mode 1; refreshCount at the end enables it again if the slots are
        // already full.
        if (mode == 1) {
            tvSure.setEnabled(false);
        }
        // A null list keeps the previous mirror, although the adapter is still built from null.
        if (pathList != null) {
            photoList.clear();
            photoList.addAll(pathList);
        }
        String tip1Str = String.format(getContext().getString(R.string.str_gallery_choose_tips), String.valueOf(maxSelectCount));
        tv_tips_1.setText(tip1Str);
        adapter = new PhotoSelectAdapter(pathList, maxSelectCount, mGalleryFirst);
        // Compact layout: the count tips are hidden, the total-time tip is shown, and confirm
        // becomes invisible but still takes its place at 16dp tall. Its bottom margin is half the
        // top margin by integer division, so a 5px top margin gives 2px.
        if (mGalleryFirst) {
            select_photo_root.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.dp_8));
            select_photo_tips_layout.setVisibility(GONE);
            tv_tips_3.setVisibility(VISIBLE);
            tvSure.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvSure.getLayoutParams();
            layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.dp_16);
            layoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.dp_2);
            layoutParams.bottomMargin = layoutParams.topMargin / 2;
            tvSure.setLayoutParams(layoutParams);
        } else {
            select_photo_root.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.dp_12));
            select_photo_tips_layout.setVisibility(View.VISIBLE);
            tv_tips_3.setVisibility(GONE);
            tvSure.setVisibility(View.VISIBLE);
        }
        adapter.setOnPhotoActionListener(new PhotoSelectAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoEditRequested(int selectIndex) {
                Log.d("StSelectPhotoAdjustView", "onSelectPhotoClick selectIndex: " + selectIndex);
                // Indices at or past maxSelectCount are ignored.
                if (selectIndex < maxSelectCount) {
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Scrolls only when the slot is not fully visible.
                    if (selectIndex > lastPosition || selectIndex < findFirstCompletelyVisibleItemPosition) {
                        rv_list.smoothScrollToPosition(selectIndex);
                    }
                    // The 100ms delay gives a pending scroll time so the slot's view can be found;
                    // showPopup returns quietly if it is still not laid out.
                    StSelectPhotoAdjustView.this.postDelayed(() -> this.showEditPopup(selectIndex), 100);
                }
            }

            private void showEditPopup(int i) {
                StSelectPhotoAdjustView.this.showPopup(i);
            }

            @Override
            public void onPhotoCancelled(int selectIndex) {
                Log.d("StSelectPhotoAdjustView", "onDeleteBtnClick selectIndex: " + selectIndex);
                if (selectIndex < maxSelectCount) {
                    refreshCount();
                    // The mirror slot is set to an empty string rather than removed, so later
                    // indices keep their positions.
                    photoList.set(selectIndex, "");
                    if (callbackListener != null) {
                        callbackListener.onPhotoDeleted(selectIndex);
                    }
                }
            }
        });

        rv_list.setAdapter(adapter);
        // Change animations are turned off so that updating one slot redraws it in place instead
        // of cross-fading.
        if (rv_list.getItemAnimator() != null) {
            ((SimpleItemAnimator) rv_list.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        adapter.setSelectedPosition(selectPosition);
        // Scrolls to the slot before the selection so one neighbour shows to its left. For
        // example, selectPosition 3 scrolls to 2, and position 0 needs no scroll.
        if (selectPosition > 0 && selectPosition < maxSelectCount) {
            rv_list.scrollToPosition(selectPosition - 1);
        }
        refreshCount();
    }

    private void initPopup() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_st_editor_pop, null);
        editPop = new PopupWindow(getContext());
        editPop.setContentView(inflate);
        editPop.setHeight(getResources().getDimensionPixelOffset(R.dimen.dp_64));
        editPop.setWidth(getResources().getDimensionPixelOffset(R.dimen.dp_136));
        // Focusable and outside-touchable with a transparent background, so a tap outside or a
        // back press dismisses the popup and triggers onPopupDismiss.
        editPop.setFocusable(true);
        editPop.setOutsideTouchable(true);
        editPop.setBackgroundDrawable(new ColorDrawable(0));
        editPop.setOnDismissListener(() -> onPopupDismiss());
        editPop.setAnimationStyle(R.style.st_edit_img_pop_anim);
        View tv_camera = editPop.getContentView().findViewById(R.id.ll_album);
        tv_camera.setOnClickListener(this::onAlbumClick);

        View tv_crop = editPop.getContentView().findViewById(R.id.ll_crop);
        tv_crop.setOnClickListener(this::onCropClick);
    }

    private void onPopupDismiss() {
        // Clears the adapter's edit highlight and fades the window back to full opacity.
        adapter.clearEditPosition();
        animateWindowAlpha(false);
    }

    private void onAlbumClick(View view) {
        this.notifyAlbumClick();
    }

    private void onCropClick(View view) {
        this.notifyCropClick();
    }

    private void setWindowAlpha(float alpha) {
        // Assumes the view's context is an Activity. FLAG_DIM_BEHIND is added on every animation
        // frame along with the new window alpha.
        WindowManager.LayoutParams attr = ((Activity) StSelectPhotoAdjustView.this.getContext()).getWindow().getAttributes();
        attr.alpha = alpha;
        ((Activity) StSelectPhotoAdjustView.this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) StSelectPhotoAdjustView.this.getContext()).getWindow().setAttributes(attr);
    }

    private void animateWindowAlpha(boolean show) {
        float start = show ? 1f : 0.3f;
        float end = show ? 0.3f : 1f;
        // A 333ms fade: opening goes from 1 to 0.3, and closing goes from 0.3 back to 1.
        ValueAnimator valueAnim = ValueAnimator.ofFloat(start, end);
        valueAnim.setDuration(333);
        valueAnim.addUpdateListener(this::onAlphaUpdate);
        valueAnim.start();
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        setWindowAlpha(value.floatValue());
    }

    private void showPopup(int selectPosition) {
        // Does nothing while the popup is already showing, or when the slot's view is not laid out
        // yet.
        if (editPop != null && !editPop.isShowing()) {
            View itemView = layoutManager.findViewByPosition(selectPosition);
            if (itemView == null) {
                return;
            }
            int popWidth = getResources().getDimensionPixelOffset(R.dimen.dp_136);
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            int xOff = location[0];
            // Left-aligned with the slot unless that would pass the right edge of the screen, in
            // which case it is right-aligned. Example: slot at x 900, 200 wide, popup 400, screen
            // 1080; 1300 exceeds 1080, so x becomes 900 + 200 - 400 = 700.
            if (xOff + popWidth > DisplaySize.getWidth()) {
                xOff = xOff + itemView.getWidth() - popWidth;
            }
            // Placed 40dp above the top edge of the slot.
            int yOff = location[1] - getResources().getDimensionPixelOffset(R.dimen.dp_40);
            editPop.showAtLocation(itemView, Gravity.NO_GRAVITY, xOff, yOff);
            animateWindowAlpha(true);
        }

    }

    private void dismissPopup() {
        if (editPop != null && editPop.isShowing()) {
            editPop.dismiss();
        }
    }

    private void notifyAlbumClick() {
        if (listener != null) {
            // The listener receives the adapter's selected slot, and the popup is closed only when
            // a listener is set.
            listener.onEditPhoto(adapter.getSelectedPosition());
            dismissPopup();
        }
    }

    private void notifyCropClick() {
        if (listener != null) {
            listener.onCropPhoto(adapter.getSelectedPosition());
            dismissPopup();
        }
    }


    public void setTotalTime(int pipTotalTime) {
        // Milliseconds become whole seconds by integer division, so 12500 shows as 12.
        String tip3Str = String.format(getContext().getString(R.string.str_total), String.valueOf(pipTotalTime / 1000));
        tv_tips_3.setText(tip3Str);
    }

    public int getSelectIndex() {
        // Returns -1 until setAdapterData has built the adapter.
        return adapter != null ? adapter.selectedPosition : -1;
    }

    /**
     * Requires the adapter from setAdapterData. The path goes into the selected slot of the
     * mirror, then to the adapter, and the list then scrolls to that slot.
     */
    public void updateCurrentPhoto(String path) {
        if (photoList != null) {
            photoList.set(adapter.selectedPosition, path);
        }
        if (adapter != null) {
            adapter.addPhoto(path);
            rv_list.scrollToPosition(adapter.selectedPosition);
            refreshCount();
        }
    }

    public void setSelectedList(List<String> photoList) {
        // Ignored for a null list or before the adapter exists. Otherwise both the mirror and the
        // adapter take the new list and the whole list is redrawn.
        if (photoList == null || adapter == null) {
            return;
        }
        if (this.photoList != null) {
            this.photoList.clear();
            this.photoList.addAll(photoList);
            adapter.setPhotos(photoList);
            adapter.notifyDataSetChanged();
            refreshCount();
        }
    }

    private void refreshCount() {
        if (mode == 1 || mode == 2) {
            // Count and tip both come from the adapter: for example, 2 of 4 filled shows (2/4)
            // and, in modes 1 and 2, keeps confirm disabled.
            tvSure.setEnabled(adapter.getPhotoCount() == maxSelectCount);
        }
        tv_tips_2.setText("(" + adapter.getPhotoCount() + "/" + maxSelectCount + ")");
    }

    private void dismissLoading() {
        // Skipped when no activity was kept or the activity is finishing.
        if (context != null && !context.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void setOnEditPhotoClickListener(EditPhotoListener l) {
        listener = l;
    }

    public void setOnSelectPhotoClickListener(SelectPhotoListener l) {
        callbackListener = l;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }


    /**
     * Receives the adapter's selected slot index when album or crop is chosen in the popup.
     */
    public interface EditPhotoListener {
        void onEditPhoto(int editIndex);

        void onCropPhoto(int editIndex);
    }

    /**
     * onPhotosChanged gets the mirror list after confirm; onPhotoDeleted gets the index of the
     * cleared slot.
     */
    public interface SelectPhotoListener {
        void onPhotosChanged(List<String> photoList);

        void onPhotoDeleted(int index);
    }
}
