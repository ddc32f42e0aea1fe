/*
 * Builds one page of the sticker pager: a six-column grid backed by a StickerAdapter, with a note
 * shown in place of the grid when the scene is empty. setData fills the page and records that data
 * arrived, updateSticker redraws the cells of one sticker, and release stops scrolling.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene's page of the sticker menu: its stickers in a grid, or an empty note when the scene has
 * none.
 */
public class StickerPageItemView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final TextView emptyView;
    private final StickerAdapter adapter;
    private boolean dataLoaded;

    public StickerPageItemView(Context context, RecyclerView.RecycledViewPool pool) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.rv_sticker_page);
        // The pool comes from the caller, so pages can share recycled cells.
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        adapter = new StickerAdapter(context, new ArrayList<Sticker>(), recyclerView);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(R.string.sticker_page_empty);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setActionListener(StickerAdapter.StickerActionListener listener) {
        adapter.setActionListener(listener);
    }

    /** A null list means the scene's stickers are still loading. */
    public void setData(List<Sticker> stickers, int scene) {
        // Returning here leaves dataLoaded false. isDataLoaded reports that, so the caller can
        // tell a loading page from an empty one.
        if (stickers == null) {
            return;
        }
        dataLoaded = true;
        if (stickers.isEmpty()) {
            showEmptyView();
            return;
        }
        // A later non-empty list brings the grid back after the empty note.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setStickers(stickers, scene);
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void updateSticker(int stickerId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Some positions may map to no sticker. Every matching cell is redrawn, so a sticker
            // listed twice updates in both places.
            Sticker sticker = adapter.toDataPosition(i);
            if (sticker != null && sticker.getResId() == stickerId) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    public void release() {
        recyclerView.stopScroll();
    }
}
