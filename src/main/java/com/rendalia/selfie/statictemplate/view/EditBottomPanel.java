/*
 * Bottom editing panel that hosts an inline text editor, a sticker picker fragment and add-text,
 * sticker and filter buttons, and relays their events to listeners set by the host. The sticker
 * picker is added by tag into the container through the activity's support FragmentManager, with a
 * mask shown behind it. Tapping the mask, touching outside the container, the picker's own finish,
 * or back removes it. Back presses go to the text editor first, then to the picker.
 */
package com.rendalia.selfie.statictemplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnetor.ui.ButtonView;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.stamp.StickerFragment;
import com.rendalia.selfie.statictemplate.text.TextEditorRootView;
import com.rendalia.selfie.statictemplate.utils.ViewUtils;
import com.cydelor.common.utils.ClickUtils;
import com.calnonex.component.base.component.text.DynamicText;
import com.calnonex.component.base.component.text.IDynamicTextConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class EditBottomPanel extends RelativeLayout implements View.OnClickListener {
    private TextEditorRootView editorRootView;
    private FrameLayout containerLayout;
    private View emptyMask;
    private ButtonView addTextButton;
    private ButtonView stickerButton;
    private ButtonView filterButton;
    /**
     * Remembered so that each newly created sticker picker receives it through setCategoryEnabled.
     */
    private boolean isProTemplate = false;
    private Context context;
    /**
     * Set lazily from the context, which must be a FragmentActivity; it stays null until a sticker
     * is shown, hidden or refreshed.
     */
    private FragmentManager fragmentManager;
    private BottomPanelListener bottomPanelListener;
    private TextEditorRootView.TextEditListener textEditListener;

    public EditBottomPanel(Context context) {
        this(context, null);
    }

    public EditBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates the children into the panel itself; view lookups wait for onFinishInflate,
        // which Android calls only when the panel is inflated from XML.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_bottom_panel, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void initViews() {
        editorRootView = findViewById(R.id.layout_add_text);
        containerLayout = findViewById(R.id.ff_layout_container);
        emptyMask = findViewById(R.id.view_empty_mask);
        emptyMask.setOnClickListener(this);
        addTextButton = findViewById(R.id.st_edit_addtxt_click_rect);
        addTextButton.setOnClickListener(this);
        stickerButton = findViewById(R.id.st_edit_sticker_click_rect);
        stickerButton.setOnClickListener(this);
        filterButton = findViewById(R.id.st_edit_filter_click_rect);
        filterButton.setOnClickListener(this);
        // When the editor asks for a VIP subscription, the host is told to dismiss; returning null
        // satisfies the Kotlin Unit return type.
        editorRootView.setOnSubscribeVipBlock(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (bottomPanelListener != null) {
                    bottomPanelListener.onDismiss();
                }
                return null;
            }
        });
        // Each editor callback is forwarded to whatever listener setOnTextEditListener holds at
        // that moment, so the host may register it before or after inflation.
        editorRootView.setOnTexEditListener(new TextEditorRootView.TextEditListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean state) {
                if (textEditListener != null) {
                    textEditListener.onKeyboardVisibilityChanged(state);
                }
            }

            @Override
            public void onEditCancelled() {
                if (textEditListener != null) {
                    textEditListener.onEditCancelled();
                }
            }

            @Override
            public void onTextUpdated(IDynamicTextConfig iDynamicTextConfig, String s) {
                if (textEditListener != null) {
                    textEditListener.onTextUpdated(iDynamicTextConfig, s);
                }
            }

            @Override
            public void onTextConfirmed(IDynamicTextConfig iDynamicTextConfig, String s) {
                if (textEditListener != null) {
                    textEditListener.onTextConfirmed(iDynamicTextConfig, s);
                }
            }
        });

    }

    public void showTextElement(DynamicText listBean) {
        getParent().bringChildToFront(this);
        editorRootView.setCurrentTextElement(listBean);
        editorRootView.showEditor();
    }

    /**
     * Asks the host whether an item id may be acted on, and returns false when no host listener is
     * set. The sticker picker's canApplyStamp uses this answer.
     */
    public boolean dispatchPanelAction(String actionId) {
        if (bottomPanelListener != null) {
            return bottomPanelListener.onCheckAction(actionId);
        }
        return false;
    }

    public void setProTemplate(boolean isProTemplate) {
        this.isProTemplate = isProTemplate;
        // The editor is null if this runs before inflation finishes, but the stored flag still
        // reaches later sticker pickers.
        if (editorRootView != null) {
            editorRootView.setIsProTemplate(isProTemplate);
        }
    }

    public boolean handleBackPress() {
        // Short-circuits: the sticker picker is consulted only when no text editor was visible.
        if (dismissTextEditor() || handleStickerBack()) {
            return true;
        }
        return false;
    }

    public boolean dismissTextEditor() {
        if (editorRootView != null && editorRootView.getVisibility() == View.VISIBLE) {
            editorRootView.hideEditor();
            return true;
        }
        return false;
    }

    /**
     * Consumes back whenever a sticker picker is attached: either the picker handles it or the
     * panel removes it. Returns false when none is attached or no FragmentManager has been
     * obtained yet.
     */
    public boolean handleStickerBack() {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(StickerFragment.class.getSimpleName());
            if (fragment != null) {
                StickerFragment fragment1 = (StickerFragment) fragment;
                if (fragment1.onBackPressed()) {
                    return true;
                } else {
                    hideStickerFragment();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that ClickUtils judges too close together.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.st_edit_addtxt_click_rect) {
            // Ignored while the editor is already open, so repeated taps neither report again nor
            // reset the text being edited.
            if (editorRootView.getVisibility() == View.VISIBLE) return;
            getParent().bringChildToFront(this);
            if (bottomPanelListener != null) {
                bottomPanelListener.onAddClick();
                bottomPanelListener.onReport("add_text");
            }
            // A null element opens the editor for new text rather than for an existing element.
            editorRootView.setCurrentTextElement(null);
            editorRootView.showEditor();
        } else if (id == R.id.st_edit_sticker_click_rect) {
            getParent().bringChildToFront(this);
            showStickerFragment();
            if (bottomPanelListener != null) {
                bottomPanelListener.onAddClick();
                bottomPanelListener.onReport("add_sticker");
            }
        } else if (id == R.id.st_edit_filter_click_rect) {
            if (bottomPanelListener != null) {
                bottomPanelListener.onFilterClick();
            }
        } else if (id == R.id.view_empty_mask) {
            hideStickerFragment();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are matched against the container that shows the sticker picker.
        // Any touch outside it hides the picker, and the event still goes on to the default
        // handling.
        boolean isInside = ViewUtils.isPointInView(containerLayout, (int) event.getRawX(), (int) event.getRawY());
        if (!isInside) {
            hideStickerFragment();
        }
        return super.onTouchEvent(event);
    }

    public void showStickerFragment() {
        // A fresh picker is made each time and registered under the class's simple name, the tag
        // every later lookup and removal uses.
        StickerFragment stickerFragment = new StickerFragment();
        addFragment(stickerFragment, StickerFragment.class.getSimpleName());
        stickerFragment.setCategoryEnabled(isProTemplate);
        stickerFragment.setCallback(new StickerFragment.StickerActionListener() {
            @Override
            public boolean canApplyStamp(String itemId) {
                // When the host's check returns true, the picker is closed and told true;
                // otherwise the stamp may go on to applyStamp.
                if (dispatchPanelAction(itemId)) {
                    hideStickerFragment();
                    return true;
                }
                return false;
            }

            @Override
            public void applyStamp(String itemId) {
                if (bottomPanelListener != null) {
                    bottomPanelListener.onPanelAction(itemId);
                }
            }

            @Override
            public void onFinish() {
                hideStickerFragment();
            }

        });
        // The mask covers the rest of the panel, so a tap outside the picker reaches onClick and
        // closes it.
        emptyMask.setVisibility(View.VISIBLE);
    }

    public void hideStickerFragment() {
        removeFragment(StickerFragment.class.getSimpleName());
        emptyMask.setVisibility(View.GONE);
    }

    public void addFragment(Fragment fragment, String tag) {
        if (fragmentManager == null) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ff_layout_container, fragment, tag);
        // commitAllowingStateLoss runs the transaction even after the activity has saved its
        // state, but the change is lost if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void removeFragment(String tag) {
        if (fragmentManager == null) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    public void setBottomPanelListener(BottomPanelListener listener) {
        this.bottomPanelListener = listener;
    }

    public void setOnTextEditListener(TextEditorRootView.TextEditListener listener) {
        this.textEditListener = listener;
    }

    public void setStaticModelRootView(View rootView) {
        // Requires onFinishInflate to have run, because the editor view is used without a null
        // check.
        editorRootView.setModelView(rootView);
    }

    public void resetTextEditor() {
        if (editorRootView != null) {
            editorRootView.resetEditPanel();
        }
    }

    public void refreshStickerFragment() {
        if (fragmentManager == null) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        Fragment fragment = fragmentManager.findFragmentByTag(StickerFragment.class.getSimpleName());
        if (fragment != null) {
            StickerFragment fragment1 = (StickerFragment) fragment;
            fragment1.refreshCategories();
        }
    }

    /**
     * The panel keeps no filter state of its own: filters are chosen in StFilterActivity, which
     * reads the VIP state when it opens.
     */
    public void refreshFilterState() {
    }

    /**
     * Host callbacks. onCheckAction gates an item id and onPanelAction applies a sticker item.
     * onAddClick fires before add-text or sticker opens, onReport receives the tags add_text and
     * add_sticker, and onDismiss follows the editor's VIP request.
     */
    public interface BottomPanelListener {
        void onDismiss();

        boolean onCheckAction(String id);

        void onPanelAction(String id);

        void onAddClick();

        void onFilterClick();

        void onReport(String tag);
    }

}
