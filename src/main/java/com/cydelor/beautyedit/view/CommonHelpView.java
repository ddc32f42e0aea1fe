/*
 * Shows one help message: both constructors inflate the same layout into this frame and keep its
 * message text view, which setText then fills.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.beautyedit.R;

public class CommonHelpView extends FrameLayout {
    
    private TextView messageView = null;
    
    public CommonHelpView(Context context) {
        super(context);
        initView();
    }
    
    public CommonHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from both constructors, so messageView is set before setText can be called.
     */
    private void initView() {
        inflate(getContext(), R.layout.adedit_widget_common_helpview, this);
        messageView = findViewById(R.id.helpview_message);
    }

    /**
     * resid is a string resource id handed to the TextView.
     */
    public void setText(int resid) {
        messageView.setText(resid);
    }
    
}
