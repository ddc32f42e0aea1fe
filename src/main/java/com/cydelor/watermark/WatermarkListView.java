/*
 * A watermark picker panel. It inflates its layout, fills a horizontal RecyclerView with a
 * WatermarkAdapter over the shared watermark list, and passes the click and selection listeners on
 * to its children. It also consumes touches that reach the panel itself.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WatermarkListView extends RelativeLayout {

    private RelativeLayout downLayout;
    private ImageView downIcon;
    private RecyclerView recyclerView;
    private WatermarkAdapter adapter;


    public WatermarkListView(Context context) {
        super(context);
        initView();
    }

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.watermark_select_rl, this);
        downLayout = findViewById(R.id.rl_down);
        downIcon = findViewById(R.id.iv_down);
        recyclerView = findViewById(R.id.rv_watermark);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The adapter uses the cached list from WatermarkConfig, so its positions are the same as
        // the watermark indices that the processor reads.
        adapter = new WatermarkAdapter(getContext(), WatermarkConfig.getWatermarks());
        recyclerView.setAdapter(adapter);
        // 拦截触摸事件，避免穿透到下层
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes touches that reach this view itself, so they don't fall
                // through to the views underneath.
                return true;
            }
        });
    }

    public void setDownClickListener(OnClickListener listener) {
        // The same listener is set on both the icon and its surrounding layout, so a tap on either
        // one triggers it.
        downIcon.setOnClickListener(listener);
        downLayout.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(WatermarkAdapter.OnWatermarkSelectedListener listener) {
        adapter.setListener(listener);
    }

    public void setCurrentIndex(int index) {
        adapter.setSelectedIndex(index);
        // For any index other than 1 the list scrolls to that position; for index 1 only the
        // highlight is updated.
        if (index != 1) {
            recyclerView.scrollToPosition(index);
        }
    }
}
