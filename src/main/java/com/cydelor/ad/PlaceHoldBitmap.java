/*
 * Holds process-wide drawable ids for the placeholder image and icon; the int setters replace the
 * defaults, and the overloads that take a view apply the current id to it.
 */
package com.cydelor.ad;

import android.widget.ImageView;

import com.google.android.gms.ads.formats.MediaView;
import com.cydelor.R;

public class PlaceHoldBitmap {

    private static int mImage = R.drawable.image;
    private static int mIcon = R.drawable.icon;

    public static void setPlaceHoldImage(int res){
        mImage = res;
    }

    public static void setPlaceHoldImage(ImageView view){
        view.setImageResource(mImage);
    }

    public static void setPlaceHoldImage(MediaView mediaView){
        // A MediaView gets the image as its background, not as its image source.
        mediaView.setBackgroundResource(mImage);
    }

    public static void setPlaceHoldIcon(int res){
       mIcon = res;
    }

    public static void setPlaceHoldIcon(ImageView view){
        view.setImageResource(mIcon);
    }
}
