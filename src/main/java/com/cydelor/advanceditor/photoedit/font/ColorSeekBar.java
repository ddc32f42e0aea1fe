/*
 * A seek bar whose positions pick one of 24 preset colours. The constructor sets the maximum to
 * the last colour index, so a progress value is used directly as an index into both the colour and
 * thumb arrays. Callers read the colour for a progress with getColor or getColorHex, and swap the
 * thumb with getThumbDrawable. The two arrays are parallel and must keep the same length and
 * order.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cydelor.advanceditor.photoedit.R;

public class ColorSeekBar extends AppCompatSeekBar {
    /**
     * Holds one thumb drawable per colour index, in the same order as colors.
     */
    private final int[] thumbResIds = new int[]{
            R.drawable.adedit_arrow1, R.drawable.adedit_arrow2, R.drawable.adedit_arrow3,
            R.drawable.adedit_arrow4, R.drawable.adedit_arrow5, R.drawable.adedit_arrow6,
            R.drawable.adedit_arrow7, R.drawable.adedit_arrow8, R.drawable.adedit_arrow9,
            R.drawable.adedit_arrow10, R.drawable.adedit_arrow11, R.drawable.adedit_arrow12,
            R.drawable.adedit_arrow13, R.drawable.adedit_arrow14, R.drawable.adedit_arrow15,
            R.drawable.adedit_arrow16, R.drawable.adedit_arrow17, R.drawable.adedit_arrow18,
            R.drawable.adedit_arrow19, R.drawable.adedit_arrow20, R.drawable.adedit_arrow21,
            R.drawable.adedit_arrow22, R.drawable.adedit_arrow23, R.drawable.adedit_arrow24
    };

    private final String[] colors = new String[]{
            "#ffffff", "#cccccc", "#808080", "#404040", "#362f2d", "#000000",// 0~5
            "#be8145", "#800000", "#cc0000", "#ff0000", "#ff5500", "#ff8000",// 6~11
            "#ffbf00", "#a8e000", "#6cbf00", "#008c00", "#80d4ff", "#0095ff",// 12~17
            "#0066cc", "#001a66", "#3c0066", "#75008c", "#ff338f", "#ffbfd4"// 18~23
    };

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 colours give a range of 0 to 23, so every reachable progress is a valid index into
        // both arrays.
        setMax(colors.length - 1);
        // The initial thumb is the one for index 0, matching the initial progress.
        setThumb(getThumbDrawable(context, 0));
    }

    public int getColor(int index) {
        // An index outside 0..23 throws ArrayIndexOutOfBoundsException. For example, index 9
        // parses "#ff0000" to opaque red.
        return Color.parseColor(colors[index]);
    }

    public String getColorHex(int index) {
        return colors[index];
    }

    public Drawable getThumbDrawable(Context context, int progress) {
        return context.getResources().getDrawable(thumbResIds[progress]);
    }
}
