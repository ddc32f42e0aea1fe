/*
 * Shows a horizontal strip of photo slots with a "(count/max)" label, a confirm button and a
 * floating edit popup. Either setupWithCount or setupWithPhotos must run first, because they build
 * the adapter that confirmSelection, isAllSelected and updateState read without a null check. The
 * adapter reports slot taps, which scroll the slot into view and then show the popup beside it,
 * and deletions, which refresh the label. The popup's two actions pass the adapter's selected
 * position to the edit listener. Confirming hands the first maxSelectCount photos to the select
 * listener once the photo count reaches that number.
 */
package com.rendalia.selfie.mv.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.ScreenFocusHelper;
import com.melnetor.util.ToastUtils;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.mv.adapter.MvPhotoAdapter;

import java.util.ArrayList;
import java.util.List;

public class MvSelectPhotoAdjustView extends FrameLayout {
    /**
     * Number of slots; also the denominator of the count label and the length of the confirmed
     * list. It stays -1 until one of the setup methods runs.
     */
    public int maxSelectCount = -1;
    private TextView selectedCountView;
    private TextView totalTimeView;
    private RecyclerView photoList;
    private LinearLayoutManager layoutManager;
    private MvPhotoAdapter adapter;
    private TextView sureButton;

    private OnEditPhotoListener editPhotoListener = null;
    private OnSelectPhotoListener selectPhotoListener = null;
    /**
     * Stays -1 until setup. Mode 1 hides the confirm button and shows the total-time label; modes
     * 0 and 2 gate the button on a full selection.
     */
    private int mode = -1;
    private PopupWindow popupWindow;
    private boolean confirmed = false;

    public MvSelectPhotoAdjustView(@NonNull Context context) {
        this(context,null);
    }

    public MvSelectPhotoAdjustView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MvSelectPhotoAdjustView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        inflate(getContext(), R.layout.layout_mv_select_photo, this);
        selectedCountView = findViewById(R.id.select_phot_tip_2);
        totalTimeView = findViewById(R.id.select_phot_tip_3);
        sureButton = findViewById(R.id.select_photo_sure);
        sureButton.setOnClickListener(view -> {
            confirmSelection();
        });
        photoList = findViewById(R.id.select_photo_rv_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        photoList.setLayoutManager(layoutManager);
        // The popup is built once here and reused for every slot tap, so its listeners read
        // whichever adapter is current.
        showPopup();
    }



    /**
     * Does nothing without a select listener. With zero photos it shows a toast, and with a
     * partial selection it silently returns. With a full selection it copies the first
     * maxSelectCount paths, so for a maximum of 3 and 3 photos the listener gets those 3 in order.
     */
    private void confirmSelection() {
        confirmed = true;
        if(selectPhotoListener != null) {
            if (adapter.getPhotoCount() == 0) {
                ToastUtils.showShort(getContext(), getResources().getString(R.string.str_none_photo_selected));
                return;
            }
             if(isAllSelected() && selectPhotoListener != null) {
                List<String> result = new ArrayList<>(maxSelectCount);
                for (int i = 0; i < maxSelectCount; i++) {
                    result.add(adapter.getPhotos().get(i));
                }
                selectPhotoListener.onCompleteSelectPhoto(result);
            }
        }
    }

    public boolean isAllSelected(){
        return adapter.getPhotoCount() == maxSelectCount;
    }

    /**
     * maxSelectCount is assigned before bindAdapter because the count-based adapter constructor
     * and the tip text both read it.
     */
    public void setupWithCount(int selectedOffset, int mode, int maxSelectCount) {
        this.mode = mode;
        this.maxSelectCount = maxSelectCount;
        bindAdapter(selectedOffset, null);
    }

    /**
     * The slot count comes from the list size. A null list gives 0 and sends bindAdapter down the
     * count-based constructor with zero slots.
     */
    public void setupWithPhotos(int selectedOffset, int mode, List<String> photos) {
        this.mode = mode;
        if (photos != null) {
            maxSelectCount = photos.size();
        } else {
            maxSelectCount = 0;
        }
        bindAdapter(selectedOffset, photos);
    }

    /**
     * Replaces any previous adapter on each call, so the earlier selection state and listener are
     * dropped.
     */
    private void bindAdapter(int selectItemOffset, List<String> photos) {
        if(photos == null) {
            adapter = new MvPhotoAdapter(maxSelectCount, mode);
        }
        else {
            adapter = new MvPhotoAdapter(photos, mode);
        }

        String msg = String.format(getContext().getString(R.string.str_gallery_choose_tips), String.valueOf(maxSelectCount));
        TextView muteSetting = findViewById(R.id.select_phot_tip_1);
        muteSetting.setText(msg);
        // In mode 1 the button is INVISIBLE rather than GONE, so it still takes layout space. It
        // is shrunk to dp_16 high, and its bottom margin is half its top margin.
        if (mode == 1) {
            totalTimeView.setVisibility(VISIBLE);
            sureButton.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)sureButton.getLayoutParams();
            layoutParams.height = (int)getContext().getResources().getDimension(R.dimen.dp_16);
            layoutParams.topMargin = (int)getContext().getResources().getDimension(R.dimen.dp_2);
            layoutParams.bottomMargin = layoutParams.topMargin / 2;
            sureButton.setLayoutParams(layoutParams);
        } else {
            sureButton.setEnabled(false);
            totalTimeView.setVisibility(GONE);
            sureButton.setVisibility(VISIBLE);
        }
        adapter.setListener(new MvPhotoAdapter.OnPhotoSelectListener() {
            @Override
            public void onSelect(int selectIndex) {
                Log.d("MvSelectPhotoAdjustView", "selectIndex: " + selectIndex);
                // Taps at or beyond maxSelectCount are ignored.
                if (selectIndex < maxSelectCount) {
                    int last = layoutManager.findLastCompletelyVisibleItemPosition();
                    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Scrolls only when the slot is not fully visible. If no item is fully
                    // visible, both finders return -1, so any index scrolls.
                    if (selectIndex > last || selectIndex < first) {
                        photoList.smoothScrollToPosition(selectIndex);
                    }
                    // The 100 ms delay lets the scroll settle. If the item view is not laid out
                    // yet, findViewByPosition in showPopupAt returns null and no popup is shown.
                    postDelayed(() -> showPopupAtPosition(selectIndex), 100);
                }
            }

            private void showPopupAtPosition(int pos) {
                showPopupAt(pos);
            }

            @Override
            public void onDelete() {
                updateState();
            }
        });
        photoList.setAdapter(adapter);
        // Turning off change animations stops rebinding a slot on selection change from
        // cross-fading. The cast assumes the animator is a SimpleItemAnimator.
        if(photoList.getItemAnimator() != null) {
            ((SimpleItemAnimator) photoList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        adapter.setSelectedPosition(selectItemOffset);
        // Offsets of 0, or of maxSelectCount and above, leave the list where it is. For example,
        // offset 3 with 5 slots scrolls position 2 into view, just before the selected slot.
        if(selectItemOffset > 0 && selectItemOffset < maxSelectCount) {
            photoList.scrollToPosition(selectItemOffset - 1);
        }
        updateState();
    }

    private void showPopup() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mv_editor_pop, null);
        popupWindow = new PopupWindow(getContext());
        popupWindow.setContentView(view);
        popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.dp_64));
        popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.dp_136));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(() -> onPopupDismissed());
        popupWindow.getContentView().findViewById(R.id.ll_album).setOnClickListener(view1 -> onAlbumClicked(view1));
        popupWindow.getContentView().findViewById(R.id.ll_crop).setOnClickListener(view1 -> onCropClicked(view1));
    }

    /**
     * Undoes what showPopupAt set up: clears the adapter's clicked highlight and restores window
     * alpha from 0.4 to 1. The cast requires the view to live in an Activity context.
     */
    private void onPopupDismissed(){
        adapter.clearClickedPosition();
        WindowManager.LayoutParams lp  = ((Activity)getContext()).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)getContext()).getWindow().setAttributes(lp);
    }

    private void onAlbumClicked(View view) {
        dispatchAlbumClick();
    }

    private void onCropClicked(View view) {
        dispatchCropClick();
    }

    /**
     * Skips the popup when the activity is finishing or destroyed, when the popup is already up,
     * or when the slot's view is not laid out.
     */
    private void showPopupAt(int position) {
        Context context = getContext();
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if(popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        View root = layoutManager.findViewByPosition(position);
        if (root != null) {
            int gravity = Gravity.START;
            int popWidth = getResources().getDimensionPixelOffset(R.dimen.dp_136);
            int remain = getResources().getDisplayMetrics().widthPixels - root.getLeft();
            int xOffset = root.getLeft();
            // Not enough room to the right of the item: anchor the popup to the end instead
            if(remain < popWidth){
                gravity = Gravity.END;
                xOffset = remain - getResources().getDimensionPixelOffset(R.dimen.dp_72);
            }

            WindowManager.LayoutParams lp  = ((Activity)getContext()).getWindow().getAttributes();
            // Dims the whole activity window while the popup is open; onPopupDismissed resets
            // this.
            lp.alpha = 0.4f;
            ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ((Activity)getContext()).getWindow().setAttributes(lp);

            // Vertical offset is half the screen height minus dp_173 and minus the status bar
            // height.
            float yoffset = getResources().getDisplayMetrics().heightPixels / 2.0F - getResources().getDimensionPixelOffset(R.dimen.dp_173) - ScreenFocusHelper.getStatusBarHeight(getContext());
            popupWindow.showAtLocation(root, gravity, xOffset, (int) yoffset);
        }
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup is dismissed only when an edit listener is set; without one, a tap leaves it open.
     */
    private void dispatchAlbumClick() {
        if(editPhotoListener != null) {
            editPhotoListener.onAlbumSelected(adapter.getSelectedPosition());
            dismissPopup();
        }
    }

    private void dispatchCropClick() {
        if(editPhotoListener != null) {
            editPhotoListener.onCropSelected(adapter.getSelectedPosition());
            dismissPopup();
        }
    }

    /**
     * Converts milliseconds to whole seconds by integer division, so 12500 shows as 12.
     */
    public void setTotalTime(int totalDuration){
        String msg = String.format(getContext().getString(R.string.str_total), String.valueOf(totalDuration / 1000));
        totalTimeView.setText(msg);
    }

    /**
     * Does nothing before setup. After adding, it scrolls to whatever selected position the
     * adapter now holds and refreshes the label and button.
     */
    public void addPhoto(String photo) {
        if(adapter != null) {
            adapter.addPhoto(photo);
            photoList.scrollToPosition(adapter.selectedPosition);
            updateState();
        }
    }

    public void addPhotos(List<String> photos) {
        if(adapter != null) {
            adapter.setPhotos(photos);
            photoList.scrollToPosition(adapter.selectedPosition);
            updateState();
        }
    }

    /**
     * The button is left untouched in mode 1. With 2 of 5 photos the label reads "(2/5)", and in
     * modes 0 and 2 the button stays disabled.
     */
    private void updateState() {
        if(mode == 0 || mode == 2) {
            sureButton.setEnabled(adapter.getPhotoCount() == maxSelectCount);
        }
        selectedCountView.setText("(" + adapter.getPhotoCount() + "/" +maxSelectCount +")");
    }

    /**
     * Both callbacks receive the adapter's selected position, read at the moment the popup action
     * is tapped.
     */
    public interface OnEditPhotoListener {
        void onAlbumSelected(int selectedPosition);
        void onCropSelected(int selectedPosition);
    }

    public void setOnEditPhotoClickListener(OnEditPhotoListener listener) {
        editPhotoListener = listener;
    }

    public interface OnSelectPhotoListener {
        void onCompleteSelectPhoto(List<String> photos);
    }

    public void setOnSelectPhotoClickListener(OnSelectPhotoListener listener) {
        selectPhotoListener = listener;
    }

}
