package com.pelnefen.game.base.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the game SDK. */
public class ToastUtil {

    public static void s(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
