/*
 * Lays out a horizontal WaveRecyclerView of five fixed-size items, draws it into a bitmap and
 * checks the translucency of one pixel under the mask.
 */
package com.rendalia.selfie.statictemplate.music.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The music trim's wave list: its translucent mask over the wave. */
@RunWith(RobolectricTestRunner.class)
public class WaveRecyclerViewTest {

    /** With several wave items shown the mask keeps its own translucency. */
    @Test
    public void maskIsDrawnOnceOverSeveralItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveRecyclerView wave = new WaveRecyclerView(activity);
        wave.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The adapter gives five plain views, each bound as 20 by 20 pixels, so at a width of 200
        // all five fit and are laid out, as the child count then asserts.
        wave.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(20, 20));
            }
            @Override public int getItemCount() { return 5; }
        });
        wave.setWaveMaskRect(new Rect(0, 0, 20, 0));
        wave.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 200, 100);
        assertEquals(5, wave.getChildCount());
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        // Pixel (10, 10) lies inside the first item. Its alpha must be exactly 0x1F; a translucent
        // paint laid over the same pixel a second time would raise the alpha above what one pass
        // gives.
        assertEquals(0x1F, Color.alpha(bitmap.getPixel(10, 10)));
    }
}
