/*
 * A custom View that holds a stack of TransformWidget objects and draws, selects and edits them.
 * The list order is the z-order: the last element is the top widget, drawn last and tested first
 * for touches. A one-finger touch down on a widget moves it to the end, shows its icons and hides
 * all others, while multi-finger gestures go only to the top widget. Through the TransformListener
 * callbacks the view removes widgets on close, duplicates them on edit up to maxStamp and forwards
 * selects to the registered listeners. Style setters push colour, size and typeface to every
 * widget and redraw.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字贴图、气泡文字编辑区域View,实现对文字水印的编辑
 */
public class CtrlTransEditorView extends View implements TransformWidget.TransformListener {
    private static final int rotateIconRes = R.drawable.icon_rotate_ui; // 旋转图标
    private static final int deleteIconRes = R.drawable.icon_delete_ui; // 删除图标
    private static final int copyIconRes = R.drawable.icon_copy_ui; // 复制图标
    private static final int mirrorIconRes = R.drawable.icon_mirror_ui; // 镜像图标

    // 按需解码的图标缓存
    private Bitmap rotateBitmap;
    private Bitmap deleteBitmap;
    private Bitmap copyBitmap;
    private Bitmap mirrorBitmap;

    private Context context = null;
    /**
     * Z-ordered widget stack, with index size-1 as the top; created in init and not reassigned
     * afterwards.
     */
    private List<TransformWidget> widgets = null;

    private Bitmap rotateIcon = null;
    private Bitmap deleteIcon = null;
    private Bitmap copyIcon = null;
    private Bitmap mirrorIcon = null;

    /**
     * Both rectangles default to the whole view in onSizeChanged.
     */
    private RectF imageDispRect = null; // 图片显示区域
    private RectF ctrlDispRect = null; // 控件显示区域

    private boolean ctrlEnable = false; // 缩放控件开关
    private boolean delEnable = false; // 使能删除
    private boolean cpyEnable = false; // 使能复制
    private boolean mirEnable = false; // 使能镜像
    private boolean borderEnable = true; // 使能边框
    private int strokeColor = Color.BLACK; // 空心字的外框颜色
    private int textColor = Color.WHITE;   // 文字颜色
    private boolean strokeEnable = false; // 使能空心字

    private boolean autoSize = false;
    private int ctrlGravity;
    private CharSequence textHint;
    private float textSize;
    private int borderColor;
    /**
     * Upper bound checked by onEdit before duplicating, kept within 0..10 by the constructor.
     */
    private int maxStamp;

    private WidgetCountListener countListener;
    private WidgetClickListener clickListener;

    public CtrlTransEditorView(Context context) {
        this(context, null);
    }

    public CtrlTransEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlTransEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtrlTransEditorView);

        ctrlEnable = a.getBoolean(R.styleable.CtrlTransEditorView_ctrlEnable, false);
        delEnable = a.getBoolean(R.styleable.CtrlTransEditorView_delEnable, false);
        mirEnable = a.getBoolean(R.styleable.CtrlTransEditorView_mirEnable, false);
        cpyEnable = a.getBoolean(R.styleable.CtrlTransEditorView_cpyEnable, false);
        borderEnable = a.getBoolean(R.styleable.CtrlTransEditorView_borderEnable, true);
        strokeEnable = a.getBoolean(R.styleable.CtrlTransEditorView_strokeEnable, true);
        autoSize = a.getBoolean(R.styleable.CtrlTransEditorView_autoSize, false);
        borderColor = a.getColor(R.styleable.CtrlTransEditorView_borderColor, Color.WHITE);
        // 4 is used when the attribute is absent; the value is handed to
        // TransformWidget.setBoundsAnchored.
        ctrlGravity = a.getInt(R.styleable.CtrlTransEditorView_ctrl_gravity, 4);
        textHint = a.getText(R.styleable.CtrlTransEditorView_hint);
        textSize = a.getDimension(R.styleable.CtrlTransEditorView_ctrl_textSize, 0);
        maxStamp = a.getInteger(R.styleable.CtrlTransEditorView_maxWidget, 10);
        // Out-of-range values, e.g. -1 or 12, become 10, so onEdit stops duplicating once there
        // are ten widgets.
        if (maxStamp < 0 || maxStamp > 10) {
            maxStamp = 10;
        }

        // Recycled before init; the TypedArray must not be read after this.
        a.recycle();

        init(context);
    }

    /**
     * Decodes the resource on the first call and caches it; later calls return the same bitmap.
     */
    private Bitmap getRotateBitmap() {
        if (rotateBitmap == null) {
            rotateBitmap = BitmapFactory.decodeResource(context.getResources(), rotateIconRes);
        }
        return rotateBitmap;
    }

    private Bitmap getDeleteBitmap() {
        if (deleteBitmap == null) {
            deleteBitmap = BitmapFactory.decodeResource(context.getResources(), deleteIconRes);
        }
        return deleteBitmap;
    }

    private Bitmap getCopyBitmap() {
        if (copyBitmap == null) {
            copyBitmap = BitmapFactory.decodeResource(context.getResources(), copyIconRes);
        }
        return copyBitmap;
    }

    private Bitmap getMirrorBitmap() {
        if (mirrorBitmap == null) {
            mirrorBitmap = BitmapFactory.decodeResource(context.getResources(), mirrorIconRes);
        }
        return mirrorBitmap;
    }

    private void init(Context context) {
        // Must come first: the icon getters below decode through this.context, which would
        // otherwise still be null.
        this.context = context;

        rotateIcon = getRotateBitmap();
        deleteIcon = getDeleteBitmap();
        copyIcon = getCopyBitmap();
        mirrorIcon = getMirrorBitmap();
        widgets = new ArrayList();
    }

    public void setDelectAllDataListener(WidgetCountListener listener) {
        countListener = listener;
    }

    public void setWidgetClickListener(WidgetClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置图片显示区域，并同步到所有控件
     *
     * @param bounds the bounds
     */
    public void setImageDispRect(RectF bounds) {
        // Every existing widget receives the new bounds before the redraw.
        imageDispRect = bounds;

        for (TransformWidget ctrl : widgets) {
            ctrl.setWidgetBounds(imageDispRect);
        }

        invalidate();
    }

    public void setCtrlDispRect(RectF bounds) {
        ctrlDispRect = bounds;

        for (TransformWidget ctrl : widgets) {
            // Each widget is anchored in the area using the current ctrlGravity, so when both
            // change, setCtrlGravity has to be called first.
            ctrl.setBoundsAnchored(ctrlDispRect, ctrlGravity);
        }

        invalidate();
    }

    public void setDisplayInfo(TransformWidget widget) {
        TransformWidget top = getTopWidget();
        if (top != null && widget != null) {
            // Only the top widget changes, and it receives widget.getWidget().copy() rather than
            // the same item instance.
            top.setWidget(widget.getWidget().copy());
        }

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.e("onSizeChanged", "width = " + w + ",height=" + h);
        // Zero width or height leaves the previous rectangles in place.
        if (w == 0 || h == 0) {
            return;
        }

        // 图片显示区域与控件显示区域默认都覆盖整个View
        imageDispRect = new RectF(0, 0, w, h);

        ctrlDispRect = new RectF(0, 0, w, h);

        // Only the image area is pushed to the widgets here; ctrlDispRect is just stored until
        // setCtrlDispRect is called.
        setImageDispRect(imageDispRect);
    }

    public void setTopWidgetFocus(boolean visible) {
        TransformWidget top = getTopWidget();
        if (top == null) {
            return;
        }

        // Shows or hides both icon groups of the top widget only; an empty stack does nothing.
        top.setIconsVisible(visible, visible);
    }

    /**
     * xml属性ctrlEnable
     */
    public void setStampCtrlEnable(boolean enable) {
        ctrlEnable = enable;
    }

    /**
     * xml属性delEnable
     */
    public void setStampDelEnable(boolean enable) {
        delEnable = enable;
    }

    /**
     * xml属性cpyEnable
     */
    public void setStampCpyEnable(boolean enable) {
        cpyEnable = enable;
    }

    /**
     * xml属性mirEnable
     */
    public void setStampMirEnable(boolean enable) {
        mirEnable = enable;
    }

    /**
     * xml属性borderEnable
     */
    public void setBorderEnable(boolean enable) {
        borderEnable = enable;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setCtrlGravity(int gravity) {
        ctrlGravity = gravity;
    }

    public void setColor(int color) {
        // textColor is stored even when there are no widgets, then passed to each widget through
        // setWidgetAlpha.
        textColor = color;

        if (this.widgets == null || this.widgets.isEmpty()) {
            return;
        }

        synchronized (widgets) {
            for (TransformWidget twidget : widgets) {
                if (twidget != null) {
                    twidget.setWidgetAlpha(color);
                }
            }
            invalidate();
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;

        if (this.widgets == null || this.widgets.isEmpty()) {
            return;
        }

        synchronized (widgets) {
            for (TransformWidget twidget : widgets) {
                // Only items that are a StrokeTextItem take the stroke colour; other widgets are
                // left as they are.
                if (twidget != null
                        && twidget.getWidget() != null
                        && twidget.getWidget() instanceof StrokeTextItem) {
                    ((StrokeTextItem)twidget.getWidget()).setStrokeColor(color);
                }
            }
            invalidate();
        }
    }

    public void setTextSize(float sz) {
        textSize = sz;

        synchronized (widgets) {
            for (TransformWidget twidget : widgets) {
                if (twidget != null && twidget.getWidget() != null) {
                    twidget.getWidget().setTextSize(sz);
                }
            }
            invalidate();
        }
    }

    public void setTypeface(Typeface tf) {
        synchronized (widgets) {
            for (TransformWidget twidget : widgets) {
                if (twidget != null) {
                    twidget.setTypeface(tf);
                }
            }
            invalidate();
        }
    }

    public void setText(String text) {
        // Text goes to the top widget only, which is the last one touched down on or added by
        // onEdit.
        TransformWidget top = getTopWidget();
        if (top == null) {
            return;
        }

        setWidgetText(top, text);
    }

    private void setWidgetText(TransformWidget twidget, String text) {
        if (twidget != null) {
            twidget.setText(text);
            invalidate();
        }
    }

    public TransformWidget getTopWidget() {
        // Null when the list is empty.
        int size = widgets.size();
        if (size < 1) {
            return null;
        }

        return widgets.get(size - 1);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setTextHint(CharSequence hint) {
        textHint = hint;
    }

    public CharSequence getTextHint() {
        return textHint;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getCtrlGravity() {
        return ctrlGravity;
    }

    public int getMaxStamp() {
        return maxStamp;
    }

    public int getCount() {
        if (widgets == null) {
            return 0;
        }

        return widgets.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in list order, so the top widget is painted last and appears above the rest.
        for (TransformWidget ctrl : widgets) {
            ctrl.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no widgets the event goes to the base View handling.
        if (widgets.size() < 1) {
            return super.onTouchEvent(event);
        }

        long before = System.currentTimeMillis();

        boolean ret = dispatchTouch(event);

        long after = System.currentTimeMillis();
        System.out.println("dispatchTouchEvent cost: " + (after - before));

        // When no widget consumed the event, e.g. a tap on empty space, the top widget loses its
        // icons.
        if (ret) {
            invalidate();
            return true;
        } else {
            setTopWidgetFocus(false);
            invalidate();
        }

        return ret;
    }

    /**
     * dispatchTouchEvent 处理点击事件
     */
    public boolean dispatchTouch(MotionEvent event) {
        int size = widgets.size();
        if (size < 1) return false;
        // Single pointer: widgets are offered the event from top to bottom and the first that
        // consumes it ends the search.
        if (event.getPointerCount() == 1) {
            // 现有widgets遍历,最上面的优先
            for (int i = size - 1; i >= 0; i--) {
                TransformWidget ctrl = widgets.get(i);
                if (ctrl.onTouchEvent(event)) {
                    // Selection happens only on the down event, so moves and ups do not reorder
                    // the stack.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            selectWidget(ctrl, true);
                    }
                    return true;
                }
            }

        } else {
            // Multi-pointer events go only to the top widget; if it declines, dispatchTouch
            // returns false and onTouchEvent hides its icons.
            TransformWidget top = widgets.get(size - 1);
            if (!top.onTouchEvent(event)) {
                return false;
            }

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 多边操作，不显示删除工具条
                    top.setIconsVisible(false, false);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Icons come back when a secondary finger lifts.
                    top.setIconsVisible(true, true);
                    break;
            }
        }

        return true;
    }

    /**
     * 修改选中状态，选中了widget删除工具条显示
     */
    private void selectWidget(TransformWidget widget, boolean selected) {
        // Removing and re-adding moves the widget to the end of the list, i.e. the top of the
        // z-order, after all others have lost their icons.
        if (selected) {
            widgets.remove(widget);
            for (TransformWidget ch : widgets) {
                ch.setIconsVisible(false, false);
            }

            widgets.add(widget);
            widget.setIconsVisible(true, true);
        } else {
            widget.setIconsVisible(false, false);
        }
    }

    @Override
    public void onClose(TransformWidget widget) {
        // The index is read before removal, so the listener gets the position the widget held; a
        // widget not in the list gives -1.
        int index = widgets.indexOf(widget);
        if(null != countListener){
            countListener.onWidgetRemoved(index);
        }

        widgets.remove(widget);
        // onAllWidgetsRemoved fires only when this removal leaves the list empty.
        if (null != countListener && widgets.size() == 0){
            countListener.onAllWidgetsRemoved();
        }
    }

    @Override
    public void onEdit(TransformWidget widget) {
        // At the limit no copy is made and the source widget just keeps its icons visible, e.g.
        // with maxStamp 10 and ten widgets.
        if (getCount() >= maxStamp) {
            widget.setIconsVisible(true, true);
            return;
        }

        setTopWidgetFocus(false);

        // The copy is offset by 50 and 50 so it does not sit exactly over the source; it is
        // appended as the new top with its icons shown.
        TransformWidget twidget = widget.copy();
        twidget.getWidget().translate(50, 50);
        widgets.add(twidget);

        twidget.setIconsVisible(true, true);
        // The index reported is that of the source widget, not of the appended copy.
        int index = widgets.indexOf(widget);
        if(null != countListener){
            countListener.onWidgetAdded(index);
        }
    }

    @Override
    public void onSelect(TransformWidget widget) {
        // Only forwards the widget; stacking and icon state are handled in dispatchTouch.
        if(clickListener != null){
            clickListener.onWidgetClicked(widget);
        }
    }

    public interface WidgetCountListener {
        void onWidgetAdded(int index);
        void onWidgetRemoved(int index);
        void onAllWidgetsRemoved();
    }

    public interface WidgetClickListener{
        void onWidgetClicked(TransformWidget widget);
    }
}
