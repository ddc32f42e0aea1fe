/*
 * Shows collage items in a horizontal RecyclerView and builds a new CollageAdapter on every
 * setItems call. The item listener, the story-diversion flag and the diversion listener are read
 * only at that moment. setListener, setStoryDiversionStatus and setOnStoryDiversionListener must
 * therefore come before setItems to affect the shown list; later changes wait for the next
 * setItems. Item width and spacing are fixed in dp when the view is constructed.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.callback.StoryDiversionListener;
import com.melnetor.util.DensityUtil;
import com.cydelor.model.CollageItem;
import com.cydelor.collage.CollageListItemView;

import java.util.List;

public class CollageListView extends RecyclerView {
    public static final String TAG = "com.cydelor.gallery.collage.CollageListView";

    public static int maxVisibleItems = 5;

    public int photoItemWidth;

    private Context context = null;

    private CollageAdapter adapter = null;

    private CollageListItemView.OnItemSelectedListener itemListener = null;

    private boolean storyDiversionEnabled = false;//Story引流入口显示开关
    private StoryDiversionListener storyDiversionListener = null;

    public CollageListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CollageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // Converted once from 75 dp; getPhotoItemWidth returns this cached pixel value.
        photoItemWidth = DensityUtil.dp2px(context, 75.0f);
        final int itemSpacing = DensityUtil.dp2px(context, 7.5f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);
        // Adds 7.5 dp of space to the right of every item, the last one included, and nothing on
        // the other sides.
        this.addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.right = itemSpacing;
            }
        });
    }

    public void clearItemListener() {
        // The current adapter keeps its own reference, so only adapters built by later setItems
        // calls lose the listener.
        itemListener = null;
    }

    public void setItems(List<CollageItem> list, int selected, boolean scrollToTarget) {
        // A null list leaves the current adapter and its items as they are.
        if (list == null) return;
        adapter = new CollageAdapter(context, list, selected, itemListener, storyDiversionEnabled);
        adapter.setDiversionListener(storyDiversionListener);
        this.setAdapter(adapter);
        if (scrollToTarget)
            scrollToPosition(selected);
    }

    public int getPhotoItemCounts(){
        // Returns 0 before the first setItems. Afterwards the count includes the story-diversion
        // slot when that slot was enabled at build time.
        if(adapter == null) return 0;
        return adapter.getItemCount();
    }

    public int getPhotoItemWidth(){
        return photoItemWidth;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Null params are dropped instead of being passed to the superclass.
        if (params == null) return;
        super.setLayoutParams(params);
    }

    public void setListener(Object l) {
        if (l instanceof CollageListItemView.OnItemSelectedListener) {
            itemListener = (CollageListItemView.OnItemSelectedListener)l;
        }
    }

    public void setOnStoryDiversionListener(StoryDiversionListener listener) {
        this.storyDiversionListener = listener;
    }

    public void setStoryDiversionStatus(boolean status) {
        storyDiversionEnabled = status;
    }
}
