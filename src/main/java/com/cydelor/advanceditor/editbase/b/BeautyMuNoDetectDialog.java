/*
 * Centered fragment dialog, 240dp wide, showing a fixed layout with one dismiss button.
 * onCreateView configures the dialog window before inflating the layout. onViewCreated wires the
 * button to dismiss unless the host activity is finishing. onDismiss forwards the event to
 * dismissListener when that field is non-null.
 */
package com.cydelor.advanceditor.editbase.b;

import android.content.DialogInterface;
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

import com.cydelor.advanceditor.editbase.R;
import com.cydelor.common.utils.DisplayUtil;

public class BeautyMuNoDetectDialog extends DialogFragment {
    private DialogInterface.OnDismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before any content view is added, which Android
        // requires; taps outside the dialog cancel it.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        // Clearing the decor padding makes the 240dp width, converted to pixels by DisplayUtil,
        // apply to the content itself; the height wraps the inflated layout.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = DisplayUtil.dpToPx(getContext(), 240f);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        View view = inflater.inflate(R.layout.adedit_beauty_mu_nodetect_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View tvDismiss = view.findViewById(R.id.tv_dismiss);
        tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is skipped while the host activity is finishing, so no fragment
                // transaction starts on an activity that is going away.
                if (!getActivity().isFinishing()) {
                    BeautyMuNoDetectDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Super runs first, so the fragment finishes its own dismissal before the outside listener
        // is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
