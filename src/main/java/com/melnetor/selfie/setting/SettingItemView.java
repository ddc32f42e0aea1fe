/*
 * Builds a settings row from the item_setting_view layout and gives it a pressed look. Touching
 * down tints the name and swaps in the pressed go icon, and lifting or cancelling restores both.
 */
package com.melnetor.selfie.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sweet.selfie.lite.R;

public class SettingItemView extends RelativeLayout {

    protected View.OnTouchListener touchListener;
    private ImageView goIcon;
    private Context context;
    private TextView nameView;

    public SettingItemView(Context context) {
        super(context);
        // context must be stored before initView, which inflates with it.
        this.context = context;
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    protected void initView() {

        inflate(context, R.layout.item_setting_view, this);
        goIcon = this.findViewById(R.id.iv_setting_go);
        nameView = this.findViewById(R.id.tv_setting_name);

        touchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nameView.setTextColor(getResources().getColor(R.color.color_text_white_background_pressed));
                    goIcon.setImageResource(R.drawable.go_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    nameView.setTextColor(getResources().getColor(R.color.color_text_white_background_normal));
                    goIcon.setImageResource(R.drawable.go_normal);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // clicks included, still runs; the view must be clickable for UP or CANCEL to
                // arrive and reset the look.
                return false;
            }
        };

        setOnTouchListener(touchListener);
    }

    /**
     * nameView exists once a constructor has run initView.
     */
    public void setName(String name) {
        nameView.setText(name);
    }

}
