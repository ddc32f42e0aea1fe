/*
 * A full-width text entry dialog that opens with the keyboard showing and the cursor at the end of
 * any initial text. It returns the typed text through OnTextConfirmListener when the submit icon
 * or the keyboard's Done action is used. Tapping the background dismisses it without calling the
 * listener. A global layout listener reads the visible window frame on every layout and lifts the
 * bottom bar by the height the keyboard covers. This keeps the input row above the keyboard.
 */
package com.cydelor.advanceditor.photoedit.font;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.advanceditor.editbase.util.NavigationBarUtil;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

public class FontEditDialog extends Dialog implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
    /**
     * Receives the confirmed text. It may stay null, in which case submitted text is simply
     * dropped.
     */
    private OnTextConfirmListener listener;
    private View rootView;
    private EditText inputEdit;
    private ImageView submitButton;
    /**
     * Text preloaded into the field. Null or empty leaves the field blank.
     */
    private String initialText;
    private Context context;

    public void setListener(OnTextConfirmListener listener) {
        this.listener = listener;
    }

    public FontEditDialog(Context context, String initialText) {
        super(context);
        this.context = context;
        this.initialText = initialText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adedit_dialog_font_edit);

        Window win = getWindow();
        win.setWindowAnimations(R.style.dialog_anim);
        // STATE_VISIBLE opens the keyboard as soon as the dialog shows. Clearing NOT_FOCUSABLE and
        // ALT_FOCUSABLE_IM lets the dialog window take focus and keyboard input.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The window spans the full screen width, and its height is the screen height minus the
        // navigation bar height from EditConfig.
        win.getAttributes().width = ScreenSizeUtil.getScreenWidth();
        int realHeight = ScreenSizeUtil.getScreenHeight();
        win.getAttributes().height = realHeight - EditConfig.getInstance().getNavBarHeight();
        // No dimming and a transparent background, so the layout draws its own backdrop.
        win.getAttributes().dimAmount = 0.0f;
        win.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches do not cancel the dialog. Background taps are handled instead by the
        // click listener on view_font_edit_bg.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.view_font_edit_bg);
        inputEdit = findViewById(R.id.edt_font_edit_input);
        submitButton = findViewById(R.id.iv_font_edit_submit);
        bottomLayout = findViewById(R.id.ll_bottom);
        if (!TextUtils.isEmpty(initialText)) {
            inputEdit.setText(initialText);
            // Places the cursor after the last character. For example, "Hello" gives selection
            // index 5.
            inputEdit.setSelection(initialText.length());
        }
        rootView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        inputEdit.setOnEditorActionListener(this);
        inputEdit.setFocusable(true);
        // Focusing the field together with STATE_VISIBLE makes the keyboard type into it.
        inputEdit.requestFocus();

        View root = findViewById(R.id.root);
        // Every layout pass, including those caused by the keyboard opening or closing, calls
        // onGlobalLayout.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        try {
            // Looks up the platform title divider by name and makes it transparent. Any failure,
            // such as findViewById returning null, is caught and logged.
            int dividerID = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerID);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_font_edit_bg) {
            dismiss();
        } else if (id == R.id.iv_font_edit_submit) {
            submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        // Returning false leaves the field's default handling of the action in place.
        return false;
    }

    private void submit() {
        // Hides the keyboard while the field is still attached, because its window token is
        // needed. The text is read from the field after dismissal.
        hideKeyboard(inputEdit);
        dismiss();
        if (listener != null) {
            listener.onTextConfirmed(inputEdit.getText().toString());
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The offset is screenHeight minus NavigationBarUtil's bar height minus the visible
        // frame's bottom. For example, 2000 - 100 - 1200 = 700 moves the bar up 700 px. With the
        // keyboard closed, a bottom of 1900 gives 0.
        int screenHeight = EditConfig.getInstance().screenHeight;
        int navHeight = EditConfig.getInstance().getNavBarHeight();
        int statusBar = NavigationBarUtil.getNavigationBarHeight(context);
        int screenBottom = r.bottom;
        LogUtil.logError("FontEditDialog", " ScreenSizeUtil.getScreenHeight() " + ScreenSizeUtil.getScreenHeight());
        LogUtil.logError("FontEditDialog", "screenHeight " + screenHeight);
        LogUtil.logError("FontEditDialog", "screenBottom " + screenBottom);
        setBottomOffset(screenHeight - statusBar - screenBottom);
    }

    private View bottomLayout;

    private void setBottomOffset(int offset) {
        // A negative translation moves the bar up. An offset of 0 returns it to its laid-out
        // position.
        bottomLayout.setTranslationY(-offset);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also hides the keyboard when the dialog stops without a submit, such as after a
        // background tap.
        hideKeyboard(inputEdit);
    }

    /**
     * Called with the field's content at submit time, which may be an empty string.
     */
    public interface OnTextConfirmListener {
        void onTextConfirmed(String text);
    }
}
