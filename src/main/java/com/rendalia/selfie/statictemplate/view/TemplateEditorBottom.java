/*
 * Bottom bar of the template editor with back and select image buttons and a title, forwarding the
 * two clicks to a BottomActionListener.
 */
package com.rendalia.selfie.statictemplate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.util.ViewClickEffect;
import com.rendalia.selfie.statictemplate.R;

public class TemplateEditorBottom extends RelativeLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView selectButton;
    private TextView titleText;
    private BottomActionListener listener;

    public TemplateEditorBottom(Context context) {
        super(context);
    }

    public TemplateEditorBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateEditorBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here, after inflation, rather than in the constructors; a missing
        // back or select view simply gets no click listener.
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        selectButton = findViewById(R.id.iv_select);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (selectButton != null) {
            selectButton.setOnClickListener(this);
        }
        // Both buttons get the press-scale feedback from ViewClickEffect.
        ViewClickEffect.setPressScale(backButton, 0.4f, 0.85f);
        ViewClickEffect.setPressScale(selectButton, 0.4f, 0.85f);

    }

    public void setListener(BottomActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (v.getId() == R.id.iv_back) {
            if (listener != null) {
                listener.onBackClick();
            }
        } else if (v.getId() == R.id.iv_select) {
            if (listener != null) {
                listener.onSelectClick();
            }
        }
    }

    public void setTitle(String title) {
        // A null or empty title leaves the current title unchanged, as does any call before
        // inflation finishes.
        if (titleText == null || TextUtils.isEmpty(title)) return;
        titleText.setText(title);
    }

    /**
     * Implemented by the host to handle the two buttons.
     */
    public interface BottomActionListener {
        void onBackClick();

        void onSelectClick();
    }
}
