package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** A button a game places over its page (user info, settings), with the text and look it asks for. */
public class WXButton extends AppCompatTextView {

    public WXButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
