/*
 * Frame layout that inflates a help layout into itself and shows a message from a string resource;
 * both constructors run the same setup.
 */
package com.cydelor.beautyedit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.beautyedit.R;

public class CommonHelpView extends FrameLayout
{
    private TextView messageView = null;
    
    public CommonHelpView(Context context) 
    { 
        super(context); 
        initView();
    }
    
    public CommonHelpView(Context context, AttributeSet attrs)  
    { 
        super(context, attrs); 
        initView();
    }

    private void initView()
    {
        inflate(getContext(), R.layout.adedit_widget_common_helpview, this);
        messageView = findViewById(R.id.helpview_message);
    }
    
    public void setText(int resId) 
    {
        // Takes a string resource id; the message view exists once either constructor has run.
        messageView.setText(resId);
    }
}
