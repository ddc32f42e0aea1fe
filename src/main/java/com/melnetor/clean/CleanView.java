/*
 * FrameLayout that inflates layout_clean_view, binds a percent label, its container and a Lottie
 * view, and loads the "data.json" animation from assets. Lottie asks the image delegate for each
 * image asset. A bitmap cached under the asset id is returned rescaled; otherwise the image is
 * decoded from the assets folder.
 */
package com.melnetor.clean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.melnetor.common.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CleanView extends FrameLayout{

    public interface OnCleanListener {

    }

    private OnCleanListener listener;

    private TextView percentText;

    private LinearLayout percentLayout;

    private LottieAnimationView animationView;

    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();


    public CleanView(Context context) {
        this(context, null);
    }

    public CleanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_clean_view, this);
        bindViews();
    }

    public void setListener(OnCleanListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        percentLayout = findViewById(R.id.layout_precent);
        percentText = findViewById(R.id.tv_precent);
        animationView = findViewById(R.id.animation_view);

        // Merge paths are turned on only from KitKat, the lowest level at which Lottie supports
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animationView.enableMergePathsForKitKatAndAbove(true);
        }

        animationView.setAnimation("data.json");

        animationView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                // Cached bitmaps are rescaled on every fetch; uncached ones skip the rescale.
                Bitmap bitmap = bitmapCache.get(asset.getId());
                if (bitmap != null) {
                    return scaleBitmap(bitmap, asset);
                }

                return loadAssetBitmap(asset.getDirName(), asset.getFileName());
            }
        });
    }


    /**
     * Halves the dimension with integer division, then converts it from dp to pixels: 200 at
     * density 3.0 gives 100 dp, then 300 px.
     */
    private int scaleDimen(int dimen) {
        return dpToPx(getContext(), dimen / 2);
    }

    private Bitmap scaleBitmap(Bitmap bitmap, LottieImageAsset asset) {
        // Output is square and sized from the asset width only: a width-200 asset at density 3.0
        // becomes 180 by 180 px.
        int newWidth = (int) (scaleDimen(asset.getWidth()) * 0.6);
        int newHeight = newWidth;
        // Filtering is off, so scaling applies no smoothing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        return scaledBitmap;
    }

    private Bitmap loadAssetBitmap(String dirName, String fileName) {
        InputStream inputStream;
        try {
            // This IllegalStateException is not an IOException, so it escapes the catch below and
            // reaches the caller.
            if (TextUtils.isEmpty(dirName)) {
                throw new IllegalStateException("You must set an images folder before loading an image. Set it with LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
            }
            // The folder name is joined directly to the file name, so it must carry its own
            // trailing slash.
            inputStream = getContext().getAssets().open(dirName + fileName);
        } catch (IOException e) {
            Log.w("LOTTIE", "Unable to open asset.", e);
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        opts.inDensity = 160;
        try {
            // Returns null when the stream does not decode; the finally block closes the stream
            // either way and only logs a failed close.
            return BitmapFactory.decodeStream(inputStream, null, opts);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w("LOTTIE", "Unable to close asset.", e);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
