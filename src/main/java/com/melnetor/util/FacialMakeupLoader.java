package com.melnetor.util;

import android.content.Context;

import com.google.gson.Gson;
import com.melnetor.selfie.widget.beautyAdjustView.FacialMakeupBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads the camera's makeup looks: the names per kind listed in the asset fcmakeup/makeup.json
 * (lipslut, eyebrow, blusher, lighting, eyeshadow). Without that file there are no looks.
 */
public class FacialMakeupLoader {

    public static FacialMakeupBean load(Context context) {
        try (InputStream in = context.getAssets().open("fcmakeup/makeup.json")) {
            FacialMakeupBean bean = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), FacialMakeupBean.class);
            return bean != null ? bean : new FacialMakeupBean();
        } catch (IOException | RuntimeException e) {
            return new FacialMakeupBean();
        }
    }
}
