/*
 * RelativeLayout that keeps a boolean visibility flag for an edit control, along with an element
 * id, an EditControl reference and whether media is present. Selecting or deselecting the view
 * sets the flag, and each draw sets it again when a visibility update is pending and media exists.
 * The flag is only stored here; nothing shown changes the view's real visibility.
 */
package com.calnonex.component.staticedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.calnonex.component.staticedit.touch.EditControl;

public class ControlView extends RelativeLayout {

    private EditControl editControl;

    private String id;

    /**
     * ControlView的显示状态
     */
    private boolean controlViewVisible;

    private boolean isVisibilityPending = false;

    private boolean hasMedia = true;

    public ControlView(Context context) {
        this(context, null);
    }

    public ControlView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);  //添加此属性，使onDraw方法被调用
        // The flag starts false and stays so until setSelected or onDraw sets it.
        setControlViewVisibility(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Because hasMedia is true inside this branch, the call always sets the flag to true.
        if (isVisibilityPending && hasMedia) {
            setControlViewVisibility(hasMedia);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Asks for a redraw after a resize so onDraw checks the pending state again.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Keeps the flag equal to the selected state after the base class has recorded it.
        setControlViewVisibility(selected);
    }

    public void setEditControl(EditControl editControl) {
        this.editControl = editControl;
    }

    /**
     * 设置ControlView可见与不可见
     */
    public void setControlViewVisibility(boolean selected) {
        this.controlViewVisible = selected;
    }

    /**
     * 存放ControlView的标识符
     * @param id 传入元素id
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setHasMedia(boolean hasMedia){
        this.hasMedia = hasMedia;
    }
}
