package com.calnonex.component.staticedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calnonex.component.staticedit.listener.ImageTouchListener;

/** An image layer of a template cell; keeps the bitmap it shows so that it can be read and freed. */
public class StaticImageView extends ImageView {
    private Bitmap imageBitmap;
    private ImageTouchListener touchListener;

    public StaticImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageBitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l instanceof ImageTouchListener ? (ImageTouchListener) l : null;
        super.setOnTouchListener(l);
    }

    /** The listener that moves this photo, when it has one. */
    public ImageTouchListener getTouchListener() {
        return touchListener;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /** Stops showing the bitmap and recycles it. */
    public void recycleBitmap() {
        Bitmap old = imageBitmap;
        setImageBitmap(null);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    public void release() {
        recycleBitmap();
    }
}
