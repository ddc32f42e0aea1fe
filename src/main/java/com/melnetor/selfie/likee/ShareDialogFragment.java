/*
 * Shows a bottom-anchored sheet that lists share targets in a horizontal row and launches the
 * chosen one for an .mp4 share. onCreateView shapes the dialog window and inflates the layout.
 * onViewCreated then builds the ShareLauncher and the ShareItemAdapter, and the adapter reports
 * taps back to this fragment through onShareItemClick. Dismissal, whether by the cancel button or
 * an outside touch, is passed on to an optional dismiss listener.
 */
package com.melnetor.selfie.likee;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.util.ToastUtils;
import com.melnetor.selfie.R;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.sharetarget.InstalledAppChecker;
import com.cydelor.share.sharetarget.ShareLauncher;
import com.cydelor.share.ui.adapter.ShareItemAdapter;

public class ShareDialogFragment extends DialogFragment implements ShareItemAdapter.OnShareItemClickListener {

    private ShareLauncher shareManager;
    private ShareItemAdapter adapter;
    private DialogInterface.OnDismissListener dismissListener;
    private RecyclerView shareList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window is changed here, before the dialog gets its content view, as
        // requestWindowFeature needs. getDialog() must be non-null, so the fragment has to be
        // shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet spans the full width, takes a fixed height from the dp_210 dimension and has
        // zero decor padding, with a minimum width equal to the screen's pixel width.
        params.height = getResources().getDimensionPixelSize(R.dimen.dp_210);
        params.horizontalMargin = 0;
        window.setAttributes(params);
        decorView.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        decorView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is skipped while the hosting activity is finishing.
                if (!getActivity().isFinishing()) {
                    ShareDialogFragment.this.dismiss();
                }
            }
        });
        // Created before the adapter is attached, so it already exists when a tap reaches
        // onShareItemClick.
        shareManager = new ShareLauncher("", null, ".mp4");
        adapter = new ShareItemAdapter(getContext(), this, ".mp4");
        shareList = view.findViewById(R.id.rc_share_items);
        shareList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shareList.setAdapter(adapter);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded after the fragment's own dismiss handling has run.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onShareItemClick(View itemView, ShareItem info) {
        // When InstalledAppChecker reports false, the common network-error toast is shown and
        // nothing is launched.
        if (!InstalledAppChecker.isInstalled(getContext())) {
            ToastUtils.showShortRes(getContext(), R.string.common_network_error);
            return;
        }
        if (shareManager != null) {
            // The tapped item's id is used as the share channel passed to ShareLauncher.
            int shareChannel = info.getId();
            shareManager.shareItem(getActivity(), shareChannel);
        }
    }

}
