/*
 * Assembles the adapter's item list: a white color frame first, then one item per preset frame,
 * each paired with its selector icon by position.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;

import com.cydelor.advanceditor.framepreset.FramePresets;
import com.cydelor.advanceditor.photoedit.R;

import java.util.ArrayList;
import java.util.List;

public class FrameItemFactory {

    /**
     * Position i pairs with preset frame i in buildFrameItems.
     */
    private static int[] selectorIcons = new int[] {
            R.drawable.adedit_frame_mohu_selector,
            R.drawable.adedit_frame_wave_selector,
            R.drawable.adedit_frame_fangge_selector,
            R.drawable.adedit_frame_dot_selector,
            R.drawable.adedit_frame_maoboli_selector
    };

    private static int[] backIcons = new int[] {
            R.drawable.adedit_frame_back_white,
            R.drawable.adedit_frame_back_black,
            R.drawable.adedit_frame_back_blue,
            R.drawable.adedit_frame_back_green,
            R.drawable.adedit_frame_back_grey,
            R.drawable.adedit_frame_back_red,
            R.drawable.adedit_frame_back_yellow
    };

    public static List<FrameItem> buildFrameItems(Context context) {
        List<FrameItem> items = new ArrayList<>();

        // Color frame
        Frame frame = FramePresets.createColorFrame(context, "#ffffff");
        // The color item is added first, so it sits at index 0 even when the presets are skipped.
        items.add(new FrameItem(R.drawable.adedit_frame_color_selector, frame));

        List<Frame> frames = FramePresets.getPresetFrames(context);
        // Presets are added all or nothing: if the list is null or its size differs from the five
        // icons, only the color item is returned.
        if (frames == null || frames.size() != selectorIcons.length) {
            return items;
        }

        for (int i = 0; i < selectorIcons.length; i++) {
            items.add(new FrameItem(selectorIcons[i], frames.get(i)));
        }

        return items;
    }
}
