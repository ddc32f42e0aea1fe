/*
 * Exercises the text style panel inside a plain activity, and the font path lookup. The first test
 * sets size, spacing and colours through setters, checks the seek bars and labels they move, and
 * expects no listener calls from them. It then fires the seek bar listeners as user changes,
 * clicks an alignment button and a colour cell, and expects each change reported once, in that
 * order. The second test checks that a bare font name maps to a bundled asset path, that a full
 * path passes through unchanged, and that a null name yields no typeface.
 */
package com.cydelor.slideplayerlib.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rendalia.selfie.statictemplate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextStyleSelectorTest {

    @Test
    public void reportsWhatTheUserChangesAndNotWhatTheSettersSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextStyleSelector selector = new TextStyleSelector(activity);
        activity.setContentView(selector);
        List<String> events = new ArrayList<>();
        selector.setOnStyleChangeListener(new TextStyleSelector.OnStyleChangeListener() {
            public void onAlignmentChanged(String alignment) { events.add("align " + alignment); }
            public void onTextSizeChanged(int textSize) { events.add("size " + textSize); }
            public void onColorSelected(String color, int index) { events.add("color " + color + " " + index); }
            public void onLetterSpacingChanged(float value) { events.add("letter " + value); }
            public void onLineSpacingChanged(float value) { events.add("line " + value); }
        });
        selector.setColorData(Arrays.asList("#FF0000", "#00FF00"));
        selector.setTextSize(64);
        selector.setLineSpace(1.5f);
        selector.setLetterSpace(0.35f);
        // The main looper runs so anything the setters posted has landed before the views are
        // read.
        ShadowLooper.idleMainLooper();
        // Setter values map to positions as follows: size 64 sits at progress 50, line spacing 1.5
        // shows as 5, and letter spacing 0.35 shows as 3.
        assertEquals(50, ((SeekBar) selector.findViewById(R.id.sb_txt_size)).getProgress());
        assertEquals("5", ((TextView) selector.findViewById(R.id.tvLineSpacingSize)).getText().toString());
        assertEquals("3", ((TextView) selector.findViewById(R.id.tvLetterSpacingSize)).getText().toString());
        assertTrue(events.isEmpty());

        // Reported values come from the bar positions, not from earlier setter values. Progress
        // 100 gives size 120, and progress 3 gives letter spacing 0.3, not the 0.35 set before.
        drag(selector, R.id.sb_txt_size, 100);
        drag(selector, R.id.sb_txt_line_space, 5);
        drag(selector, R.id.sb_txt_letter_space, 3);
        selector.findViewById(R.id.ivAlignLeft).performClick();
        RecyclerView colors = selector.findViewById(R.id.edit_txt_ColorView);
        colors.getChildAt(1).performClick();

        assertEquals(Arrays.asList("size 120", "line 1.5", "letter 0.3", "align left", "color #00FF00 1"), events);
        assertEquals("120", ((TextView) selector.findViewById(R.id.tvTextSize)).getText().toString());
        assertTrue(selector.findViewById(R.id.ivAlignLeft).isSelected());
        assertFalse(selector.findViewById(R.id.ivAlignCenter).isSelected());
        ShadowLooper.idleMainLooper();
        // The colour cell's selected state is checked only after another idle, since the selection
        // is expected to show once the main looper has run.
        assertTrue(colors.getChildAt(1).findViewById(R.id.ivItem).isSelected());
    }

    private static void drag(TextStyleSelector selector, int id, int progress) {
        SeekBar bar = selector.findViewById(id);
        ShadowSeekBar shadow = shadowOf(bar);
        // The listener is called directly with fromUser true, as a real drag would pass it and
        // setProgress would not.
        shadow.getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void typefaceProviderFindsTemplateFontsByNameOrPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TypefaceProvider fonts = new TypefaceProvider();
        assertEquals("fonts/lato_regular.ttf", fonts.resolveFontPath("lato_regular"));
        assertEquals("/sdcard/t/font.otf", fonts.resolveFontPath("/sdcard/t/font.otf"));
        assertTrue(fonts.loadTypeface(activity, "lato_regular") != null);
        assertEquals(null, fonts.loadTypeface(activity, null));
    }
}
