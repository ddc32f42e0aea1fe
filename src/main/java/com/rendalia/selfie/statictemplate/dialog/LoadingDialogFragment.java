/*
 * Shows a loading dialog with a transparent window background and no title around an animated
 * image. The view is inflated in onCreateView, where the dialog's window is also styled.
 * onViewCreated then starts the frame animation, which relies on the image view's drawable being
 * an AnimationDrawable.
 */
package com.rendalia.selfie.statictemplate.dialog;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rendalia.selfie.statictemplate.R;

public class LoadingDialogFragment extends DialogFragment {

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_loading, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back presses and outside taps cannot dismiss it, so whoever shows it must dismiss it.
        setCancelable(false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView loadingImageView = mRootView.findViewById(R.id.iv_dialog_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
    }
}
