/*
 * Builds and drives the editor's main screen: a horizontal row of category tabs, a second
 * horizontal row of tool buttons for the chosen tab, top-bar save and back buttons, and undo, redo
 * and show-original controls. The tab row is bound from mainMenuItems, with selectedIndex marking
 * the highlighted position, while the tool row is bound from whichever array currentMenu points
 * at, so a tab click only swaps currentMenu and refreshes both adapters. Every button funnels into
 * onClick, which maps the view id to an edit mode number, records it in the session, passes it to
 * handleConfirm through applyFunction and then sends analytics events. Undo, redo and
 * original-view actions read the session's edit history and push the returned bitmap into the
 * engine before redrawing displayView. A tips layout shakes in a self-restarting animation until
 * the first click or list scroll hides it.
 */
package com.cydelor.advanceeditor.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.melnetor.analytics.EditLogger;
import com.melnetor.analytics.StatHelper;
import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;
import com.melnetor.util.CameraConfig;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Dimen;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.editbase.EditHistory;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceeditor.R;
import com.cydelor.common.utils.Logger;

import java.util.HashMap;

public class EditorViewMain extends EditorViewBase implements View.OnClickListener {

    /**
     * One button description shared by both rows: the view id that onClick dispatches on, the
     * drawable and label resources the adapters bind, and a type tag passed on to
     * MainItem.setTypeTag.
     */
    static class MenuItem {
        int viewId;
        int imageRes;
        int textRes;
        /**
         * Starts at 1 for every entry; setEditorTagIcon later sets some entries to 2 when the
         * session reports their edit mode as changed, and the submenu adapter forwards the value
         * on each bind.
         */
        int typeTag = 1;

        public MenuItem(int viewId, int imageRes, int textRes) {
            this.viewId = viewId;
            this.imageRes = imageRes;
            this.textRes = textRes;
        }
    }

    /**
     * Plain holder with no cached children; both adapters cast itemView back to MainItem on every
     * bind.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder{

        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Found only by checking whether the hosting Context implements it. isThirdPart is read once
     * in setupViews, and onStickerSelected is called when the sticker sub-button is clicked.
     */
    public interface EditorListener {
        void onStickerSelected();
        boolean isThirdPart();
    }

    private RecyclerView submenuRecycler = null;

    /**
     * When true, setupViews inflates the alternative top layout and never looks up saveButton, so
     * saveButton stays null and setSaveSelected skips it.
     */
    private boolean thirdPartMode = false;
    private Adapter<ViewHolder> mainAdapter = null;
    private Adapter<ViewHolder> submenuAdapter = null;
    /**
     * Position in mainMenuItems of the highlighted tab (0 beauty, 2 body, 3 edit, 5 stamp). It is
     * also passed to recordEditMode after every click and lets the submenu decoration detect the
     * sticker tab.
     */
    private int selectedIndex = 0;
    private Handler handler;
    private View anchorView;
    private View saveButton;
    /**
     * The one-key beauty button sits outside both lists; it is shown only while the beauty tab is
     * active.
     */
    private MainItem onKeyBeautyItem = null;
    /**
     * Lazily built by startTipsAnimation and reused across restarts; initViews and onDestroy set
     * it back to null so a later start builds a new set.
     */
    private AnimatorSet tipsAnimator = null;
    public RelativeLayout tipsLayout;

    /**
     * Must be set before setupViews runs, because setupViews reads it to decide which save button
     * to wire and whether to change button backgrounds.
     */
    private boolean fbSaveMode = false;
    /**
     * While true, onClick returns at once, so no tab switch, tool launch, save, tips dismissal or
     * statistic happens.
     */
    private boolean interceptClicks = false;
    /**
     * Array currently backing the submenu adapter. It always points at one of the arrays below,
     * and changing it has no visible effect until submenuAdapter.notifyDataSetChanged is called.
     */
    private MenuItem currentMenu[];

    private EditorListener listener = null;

    /**
     * Order matters: positions are hard-coded elsewhere, as selectedIndex values in onClick and as
     * the cases of the new-dot switch in the main adapter, so inserting or reordering entries
     * shifts those meanings.
     */
    private final MenuItem mainMenuItems[] = new MenuItem[]{
            new MenuItem(R.id.editor_button_beauty, R.drawable.editor_beauty_selector, R.string.edt_lbl_filter),
            new MenuItem(R.id.editor_button_beauty_mu, R.drawable.editor_beauty_mu_selector, R.string.adedit_edt_lbl_filter),
            new MenuItem(R.id.editor_button_body, R.drawable.editor_body_selector, R.string.adedit_edt_lbl_filter),
            new MenuItem(R.id.editor_button_editor, R.drawable.editor_editor_selector, R.string.edt_lbl_filter),
            new MenuItem(R.id.editor_button_filter, R.drawable.editor_filter_selector, R.string.edt_lbl_filter),
            new MenuItem(R.id.editor_button_stamp, R.drawable.stamp_selector, R.string.editor_main_btn_stamp),
            new MenuItem(R.id.editor_button_makeup, R.drawable.editor_makeup_selector, R.string.edt_lbl_filter)
    };

    /**
     * Tool row shown after the edit tab; setEditorTagIcon finds entries by id, not by position, so
     * reordering here is safe for the tags.
     */
    private final MenuItem editMenuItems[] = new MenuItem[]{
            new MenuItem(R.id.editor_button_inpaint, R.drawable.editor_inpaint_selector, R.string.edt_lbl_inpaint),
            new MenuItem(R.id.editor_button_crop, R.drawable.editor_crop_selector, R.string.edt_lbl_crop),
            new MenuItem(R.id.editor_button_rotate, R.drawable.editor_rotate_selector, R.string.edt_lbl_rotate),
            new
                    MenuItem(R.id.editor_button_boken, R.drawable.adedit_boken_circular_selector, R.string.adedit_edt_lbl_boken),
            new MenuItem(R.id.editor_button_frame, R.drawable.editor_frame_selector, R.string.editor_frame_btn_color),
            new MenuItem(R.id.editor_button_enhance, R.drawable.editor_enhance_selector, R.string.adedit_Edit_enhance),
            new MenuItem(R.id.editor_button_blur, R.drawable.editor_blur_selector, R.string.adedit_Edit_Blur),
            new MenuItem(R.id.editor_button_text, R.drawable.editor_text_selector, R.string.edt_lbl_text),
            new MenuItem(R.id.editor_button_graffiti, R.drawable.editor_sprawl_selector, R.string.edt_lbl_graffiti),
            new MenuItem(R.id.editor_button_particle, R.drawable.editor_particle_selector, R.string.edt_lbl_particle),
    };

    /**
     * Tool row for the body tab; each id maps to an edit mode 43 to 47 in onClick.
     */
    private final MenuItem bodyMenuItems[] = new MenuItem[]{
            new MenuItem(R.id.editor_button_afinar, R.drawable.editor_afinar_selector, R.string.adedit_body_waist),
            new MenuItem(R.id.editor_button_sexy, R.drawable.editor_sexy_selector, R.string.adedit_body_breast),
            new MenuItem(R.id.editor_button_height, R.drawable.editor_height_selector, R.string.adedit_body_taller),
            new MenuItem(R.id.editor_button_abs, R.drawable.editor_abs_selector, R.string.adedit_body_abs),
            new MenuItem(R.id.editor_button_pecs, R.drawable.editor_pecs_selector, R.string.adedit_body_pecs)
    };

    /**
     * Tool row for the beauty tab and the initial currentMenu set in setupViews.
     */
    private final MenuItem beautyMenuItems[] = new MenuItem[]{
            new MenuItem(R.id.editor_button_facesoften, R.drawable.edit_btn_skin_soft_select, R.string.edt_lbl_soften),
            new MenuItem(R.id.editor_button_reshape, R.drawable.edit_btn_reshape_select, R.string.edt_lbl_reshape),
            new MenuItem(R.id.editor_button_teethwhiten, R.drawable.edit_btn_teeth_white_select, R.string.teeth_white),
            new MenuItem(R.id.editor_button_brighteyes, R.drawable.edit_btn_eye_bright_select, R.string.eye_bright),
            new MenuItem(R.id.editor_button_thinofwing, R.drawable.edit_btn_thin_wing_select, R.string.edt_lbl_thinofwing),
            new MenuItem(R.id.editor_button_facewhiten, R.drawable.edit_btn_skin_color_select
                    , R.string.edt_lbl_white),
            new MenuItem(R.id.editor_button_facetrim, R.drawable.editor_main_btn_trim, R.string.edt_lbl_facetrim),
            new MenuItem(R.id.editor_button_enlargeeyes, R.drawable.editor_main_btn_eyes, R.string.edt_lbl_enlargeeyes),
            new MenuItem(R.id.editor_button_eyecircle, R.drawable.editor_btn_eye_circle_selector, R.string.eye_bag1),
            new MenuItem(R.id.editor_button_fleckerremove, R.drawable.edit_btn_flecker_remove_select,
                    R.string.edt_lbl_fleckerremove),
    };

    /**
     * Two-item tool row for the stamp tab; the item decoration adds extra right spacing after
     * position 0 only while this row is shown.
     */
    private final MenuItem stickerMenuItems[] = new MenuItem[]{
            new MenuItem(R.id.editor_sec_sticker, R.drawable.adedit_sec_sticker_selector, R.string.editor_main_living_sticker),
            new MenuItem(R.id.editor_sec_stamp, R.drawable.adedit_sec_stamp_selector, R.string.editor_main_btn_stamp)
    };

    /**
     * The handler receives the save messages sent from onClick and the posted tips restart, so it
     * should be supplied before the user can press save.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Layout-inflation constructor: no edit manager is passed, the save button starts unselected
     * and fbSaveMode keeps its default false.
     */
    public EditorViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof EditorListener) {
            listener = (EditorListener) context;
        }
        setupViews(false);
    }

    /**
     * fbSave is stored before setupViews because setupViews reads fbSaveMode while wiring the save
     * button; swapping these two lines would ignore the flag.
     */
    public EditorViewMain(Context context, EditManager editManager, boolean selected, boolean fbSave) {
        super(context, editManager, 0);
        if (context instanceof EditorListener) {
            listener = (EditorListener) context;
        }
        fbSaveMode = fbSave;
        setupViews(selected);
    }

    /**
     * Builds the shake animation the first time and only restarts the existing set on later calls.
     * Because the end listener calls this method again, the shake repeats until the set is
     * cancelled or the reference is cleared.
     */
    private void startTipsAnimation() {
        if (tipsAnimator == null) {
            tipsAnimator = new AnimatorSet();
            // Keyframes move the tips layout left, back, right, back, left and back by Dimen.dp6
            // pixels, giving three nudges spread evenly over the set's duration.
            ObjectAnimator o1 = ObjectAnimator.ofFloat(tipsLayout, "translationX", 0.f,
                    -1 * Dimen.dp6, 0.f, 1 * Dimen.dp6, 0.f, -1 * Dimen.dp6, 0.f);
            // The one-second delay applies to the child animator, so each cycle pauses before the
            // nudges start again.
            o1.setStartDelay(1000);
            o1.setRepeatMode(ValueAnimator.RESTART);
            tipsAnimator.setInterpolator(new LinearInterpolator());
            // Duration and linear interpolator are set on the set, which applies them to the child
            // animator o1.
            tipsAnimator.setDuration(1500);
            tipsAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting from the end callback makes the loop: each cycle ends, re-enters
                    // startTipsAnimation and calls start on the same set again.
                    startTipsAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            tipsAnimator.play(o1);
            tipsAnimator.start();
        } else {
            tipsAnimator.start();
        }
    }

    /**
     * Re-applies the tips margins on every focus change and, when the tips are still showing and a
     * handler exists, restarts the shake on a later message rather than inside the focus callback.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateTipsMargins();
        if (tipsLayout.getVisibility() == View.VISIBLE && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restartTipsAnimation();
                }
            });
        }
    }

    private void restartTipsAnimation() {
        startTipsAnimation();
    }

    /**
     * Pins the tips layout to fixed bottom and right margins; setLayoutParams is called again so
     * the new margins trigger a layout pass.
     */
    private void updateTipsMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsLayout.getLayoutParams();
        params.bottomMargin = Dimen.dp48;
        params.rightMargin = Dimen.dp54;
        tipsLayout.setLayoutParams(params);
    }

    /**
     * Inflates both panels, wires the two recycler lists, picks the top bar and save button
     * variant, and hooks up undo and redo. The bottom layout must be inflated before
     * adjustPanelHeights, which reads the inflated children of bottomPanel.
     */
    private void setupViews(boolean selected) {
        topPanel.removeAllViews();
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomPanel);
        adjustPanelHeights();
        onKeyBeautyItem = this.findViewById(R.id.editor_button_onkeybeauty);
        // The one-key beauty item is the only MainItem that keeps its line; submenu items call
        // hideLine on every bind.
        onKeyBeautyItem.showLine();
        onKeyBeautyItem.setOnClickListener(this);

        RecyclerView recyclerViewMain = findViewById(R.id.recyclerview_editmain_option);
        LinearLayoutManager mainLayoutManager = new LinearLayoutManager(context);
        mainLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tipsLayout = findViewById(R.id.editor_panel_tips);
        if (tipsLayout != null) {
            // The tips are shown only when initVersionIfAbsent returns true for this key;
            // otherwise they stay gone and no shake is started by focus changes.
            if (editorSession.initVersionIfAbsent("edit_beautys")) {
                tipsLayout.setVisibility(View.VISIBLE);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
        // Matches the initial selectedIndex of 0, so the beauty tab is highlighted and its tools
        // are listed on first display.
        currentMenu = beautyMenuItems;
        recyclerViewMain.setLayoutManager(mainLayoutManager);
        mainAdapter = new Adapter<ViewHolder>() {

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                MainItem item = new MainItem(context);
                // Each tab is a fifth of the screen width minus Dimen.dp6, using integer division;
                // for a 1080 px wide screen that is 216 px minus dp6, so about five of the seven
                // tabs fit and the row scrolls.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(context) / 5 - Dimen.dp6,
                        Dimen.dp54);
                item.setLayoutParams(layoutParams);
                return new ItemViewHolder(item);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                MainItem item = (MainItem) holder.itemView;
                item.setImage(mainMenuItems[position].imageRes);
                item.setText(0);
                item.setId(mainMenuItems[position].viewId);
                item.setOnClickListener(EditorViewMain.this);
                item.setTypeTag(mainMenuItems[position].typeTag);
                // Highlighting follows selectedIndex, so after changing it the adapter must be
                // notified for the pressed image to move.
                item.setImagePressed(selectedIndex == position);
                // Only positions 1, 3, 5 and 6 can show a new dot. Positions 3, 5 and 6 ask
                // isEditModeChanged with their own position number, while position 1 asks about
                // mode 49, the mode its onClick branch records.
                switch (position) {
                    case 6:
                        if (editorSession.isEditModeChanged(6)) {
                            item.showNewDot();
                        } else {
                            item.hideNewDot();
                        }
                        break;
                    case 5:
                        if (editorSession.isEditModeChanged(5)) {
                            item.showNewDot();
                        } else {
                            item.hideNewDot();
                        }
                        break;
                    case 3:
                        if (editorSession.isEditModeChanged(3)) {
                            item.showNewDot();
                        } else {
                            item.hideNewDot();
                        }
                        break;
                    case 1:
                        if (editorSession.isEditModeChanged(49)) {
                            item.showNewDot();
                        } else {
                            item.hideNewDot();
                        }
                        break;
                    // Positions 0, 2 and 4 always hide the dot; setting it explicitly matters
                    // because recycled views can keep a dot from a previous bind.
                    default:
                        item.hideNewDot();
                }
            }

            @Override
            public int getItemCount() {
                return mainMenuItems.length;
            }
        };
        recyclerViewMain.setAdapter(mainAdapter);

        // Any scroll state change of the tab row dismisses the tips through initViews.
        recyclerViewMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                initViews();
            }
        });


        submenuRecycler = findViewById(R.id.recyclerview_editmain_submenu_option);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        submenuRecycler.setLayoutManager(linearLayoutManager);
        submenuAdapter = new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                MainItem item = new MainItem(context);
                return new ItemViewHolder(item);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                MainItem item = (MainItem) holder.itemView;
                item.hideLine();
                // Layout params are built on each bind, giving every tool item a fixed 74 dp width
                // and the full height of the list.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(DensityUtil.dpToPx(context, 74), RecyclerView.LayoutParams.MATCH_PARENT);
                item.setLayoutParams(layoutParams);
                item.setImage(currentMenu[position].imageRes);
                item.setText(currentMenu[position].textRes);
                item.setId(currentMenu[position].viewId);
                item.setOnClickListener(EditorViewMain.this);
                item.setTypeTag(currentMenu[position].typeTag);
            }

            @Override
            public int getItemCount() {
                // Returns 0 while currentMenu is null, so the list binds nothing instead of
                // failing.
                return currentMenu != null ? currentMenu.length : 0;
            }
        };
        submenuRecycler.setAdapter(submenuAdapter);
        submenuRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                initViews();
            }
        });

        // Because the offset depends on selectedIndex, the decoration only changes after the tab
        // switch notifies the adapter and the list lays out again.
        submenuRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // extra spacing after the first item of the sticker tab
                if (selectedIndex == 5 && parent.getChildAdapterPosition(view) == 0) {
                    outRect.right = getResources().getDimensionPixelOffset(R.dimen.dp_52);
                }
            }
        });
        // The show-original button starts hidden and becomes visible only through setOriginEnable
        // or setOriginal.
        originalButton.setVisibility(View.GONE);
        if (listener != null) {
            // Read once here; later changes in the listener's answer do not swap the top bar.
            thirdPartMode = listener.isThirdPart();
        }
        if (thirdPartMode) {
            inflate(getContext(), R.layout.editor_panel_main_top_thirdpart, topPanel);
        } else {
            inflate(getContext(), R.layout.editor_panel_main_top, topPanel);
        }
        findViewById(R.id.title_txt).setVisibility(View.GONE);
        findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);

        setEditorTagIcon();

        // In fb save mode the normal save button is hidden and saveButton is redirected to the
        // fb_save view, so every later call through saveButton, including setSaveSelected, acts on
        // fb_save.
        boolean fb_save = fbSaveMode;
        if (!thirdPartMode) {
            saveButton = findViewById(R.id.editor_button_save);
            if (fb_save) {
                saveButton.setVisibility(View.GONE);
                saveButton = findViewById(R.id.fb_save);
                saveButton.setVisibility(View.VISIBLE);
            }

            saveButton.setSelected(selected);
            saveButton.setOnClickListener(this);
        }

        // The image-save button is wired in every mode, unlike saveButton, which is skipped in
        // third-party mode.
        View imageSaveButton = findViewById(R.id.iv_save_img);
        imageSaveButton.setSelected(selected);
        imageSaveButton.setOnClickListener(this);


        ImageView backButton = findViewById(R.id.editor_button_back);
        backButton.setOnClickListener(this);

        // Background styling is skipped entirely in fb save mode. On SDK 21 and later all three
        // buttons get the ripple drawable; below that only back and save are changed and the
        // image-save button keeps its layout background.
        if (!fb_save) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
                if (saveButton != null) {
                    saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
                }
                imageSaveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            } else {
                backButton.setBackgroundResource(R.drawable.design_white_point);
                if (saveButton != null) {
                    saveButton.setBackgroundResource(R.drawable.design_white_point);
                }
            }
        }

        // Undo and redo go through the private handlers below rather than the class-wide onClick,
        // so these two views never reach onClick.
        previousView.setOnClickListener(view -> onPrevClick(view));
        nextView.setOnClickListener(view -> onNextClick(view));
        // Called at the end of setup so the arrows start in their hidden or visible state
        // according to the existing history.
        updateNavButtons();
    }

    /**
     * Steps the history back one state. The image is replaced only when undo returns a live
     * bitmap; a null or recycled result leaves the display unchanged, but the arrows are still
     * refreshed to the history's new position.
     */
    private void onPrevClick(View view) {
        if (engine.getSession().getHistory() == null) {
            return;
        }

        Bitmap bitmap = engine.getSession().getHistory().undo();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The session is reset before the new bitmap is handed to the engine, then displayView
            // is invalidated so the restored image is drawn.
            engine.getSession().notifyReset();
            engine.updateImage(bitmap);
            displayView.invalidate();
        }
        updateNavButtons();
    }

    /**
     * Redo mirrors onPrevClick: the same null and recycled checks, the same reset-then-update
     * order, and a button refresh in every case where a history exists.
     */
    private void onNextClick(View view) {
        if (engine.getSession().getHistory() == null) {
            return;
        }

        Bitmap bitmap = engine.getSession().getHistory().redo();
        if (bitmap != null && !bitmap.isRecycled()) {
            engine.getSession().notifyReset();
            engine.updateImage(bitmap);
            displayView.invalidate();
        }
        updateNavButtons();
    }

    /**
     * Marks both save buttons as selected or not; saveButton is skipped in third-party mode
     * because it was never looked up there.
     */
    public void setSaveSelected(boolean selected) {
        if (!thirdPartMode) {
            saveButton.setSelected(selected);
        }
        findViewById(R.id.iv_save_img).setSelected(selected);
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(), R.layout.adedit_editor_view_base, this);
    }

    /**
     * Sizes the bottom panel and pushes displayView's bottom margin up by the same bar height.
     * Inside the inflated bottom layout, the first inner child gets the bar height minus
     * Dimen.dp54 and the second exactly Dimen.dp54.
     */
    @Override
    protected void adjustPanelHeights() {
        bottomPanel.getLayoutParams().height = EditConfig.getInstance().getBottomBarHeight();
        ((RelativeLayout.LayoutParams) displayView.getLayoutParams()).bottomMargin = EditConfig.getInstance().getBottomBarHeight();
        // If the inflated layout lacks that nesting, the cast or child lookup throws and is
        // swallowed, leaving the inner heights as inflated while the outer sizes set above still
        // apply.
        try {
            View view = bottomPanel.getChildAt(0);
            view = ((ViewGroup) view).getChildAt(0);
            // With a bar height of H pixels the upper child gets H minus dp54 and the lower child
            // dp54, so the two rows fill the bar exactly.
            view.getLayoutParams().height = EditConfig.getInstance().getBottomBarHeight() - Dimen.dp54;
            view = ((ViewGroup) bottomPanel.getChildAt(0)).getChildAt(1);
            view.getLayoutParams().height = Dimen.dp54;
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Dismisses the tips: called from both scroll listeners and at the start of every
     * non-intercepted click, so the tips vanish on the first interaction.
     */
    public void initViews() {
        if (tipsLayout.getVisibility() == View.VISIBLE) {
            tipsLayout.setVisibility(View.GONE);
        }
        if (tipsAnimator != null && tipsAnimator.isRunning()) {
            // The set is cancelled only while running and then dropped, so a later
            // startTipsAnimation builds a new set instead of reusing this one.
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
    }

    public void showContainers() {
        bottomPanel.setVisibility(VISIBLE);
        topPanel.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps both panels' space in the layout, so displayView does not
     * move while they are hidden.
     */
    public void hideContainers() {
        bottomPanel.setVisibility(INVISIBLE);
        topPanel.setVisibility(INVISIBLE);
    }


    /**
     * Refreshes the type tags on tool items: brighteyes and the four edit tools get 2 when their
     * edit mode is reported changed and 1 otherwise, while facesoften, reshape and teethwhiten are
     * always reset to 1. Entries are found by id, and the submenu is refreshed once if any was
     * found.
     */
    public void setEditorTagIcon() {
        boolean needRefresh = false;
        int index = indexOfItem(beautyMenuItems, R.id.editor_button_brighteyes);
        if (index != -1) {
            // This entry asks EditConfig's shared instance about mode 9, whereas the other checks
            // below ask editorSession.
            beautyMenuItems[index].typeTag = EditConfig.getInstance().isEditModeChanged(9) ? 2 : 1;
            needRefresh = true;
        }
        index = indexOfItem(beautyMenuItems, R.id.editor_button_facesoften);
        if (index != -1) {
            beautyMenuItems[index].typeTag = 1;
            needRefresh = true;
        }
        index = indexOfItem(beautyMenuItems, R.id.editor_button_reshape);
        if (index != -1) {
            beautyMenuItems[index].typeTag = 1;
            needRefresh = true;
        }
        index = indexOfItem(beautyMenuItems, R.id.editor_button_teethwhiten);
        if (index != -1) {
            beautyMenuItems[index].typeTag = 1;
            needRefresh = true;
        }
        index = indexOfItem(editMenuItems, R.id.editor_button_inpaint);
        if (index != -1) {
            editMenuItems[index].typeTag = editorSession.isEditModeChanged(50) ? 2 : 1;
            needRefresh = true;
        }
        index = indexOfItem(editMenuItems, R.id.editor_button_enhance);
        if (index != -1) {
            editMenuItems[index].typeTag = editorSession.isEditModeChanged(41) ? 2 : 1;
            needRefresh = true;
        }
        index = indexOfItem(editMenuItems, R.id.editor_button_blur);
        if (index != -1) {
            editMenuItems[index].typeTag = editorSession.isEditModeChanged(42) ? 2 : 1;
            needRefresh = true;
        }
        index = indexOfItem(editMenuItems, R.id.editor_button_boken);
        if (index != -1) {
            editMenuItems[index].typeTag = editorSession.isEditModeChanged(48) ? 2 : 1;
            needRefresh = true;
        }
        index = indexOfItem(stickerMenuItems, R.id.editor_sec_sticker);
        if (index != -1) {
            stickerMenuItems[index].typeTag = editorSession.isEditModeChanged(3) ? 2 : 1;
            needRefresh = true;
        }
        // With the current arrays every looked-up id is present, so needRefresh ends true; the
        // adapter null check covers calls before setupViews has created it.
        if (needRefresh && submenuAdapter != null) {
            submenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by view id returning the first matching position, or -1 when the id is absent
     * or the array is empty.
     */
    private int indexOfItem(MenuItem[] items, int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].viewId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cancels a running tips animation, detaches its restart listener and drops the set, so no
     * further cycles start after this view is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (tipsAnimator != null) {
            if (tipsAnimator.isRunning()) {
                tipsAnimator.cancel();
            }
            tipsAnimator.removeAllListeners();
            tipsAnimator = null;
        }
    }

    /**
     * Rebinding the tab row on resume lets the new dots and the highlight pick up session changes
     * made elsewhere.
     */
    @Override
    public void resumeDisplay() {
        super.resumeDisplay();

        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Only swaps the arrow drawable; the view stays clickable either way, and onPrevClick itself
     * relies on the history to do nothing useful when there is nothing to undo.
     */
    public void setPreviousEnable(boolean enable) {
        if (enable) {
            previousView.setImageResource(R.drawable.editor_previous_select);
        } else {
            previousView.setImageResource(R.drawable.editor_previous_enable);
        }
    }

    public void setNextEnable(boolean enable) {
        if (enable) {
            nextView.setImageResource(R.drawable.editor_next_select);
        } else {
            nextView.setImageResource(R.drawable.editor_next_enable);
        }
    }

    /**
     * Visibility, enabled state and background all follow the same flag, so the original button is
     * hidden while there is nothing to undo.
     */
    public void setOriginEnable(boolean enable) {
        originalButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        originalButton.setEnabled(enable);
        if (enable) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        }
    }

    /**
     * Keeps the undo and redo arrows hidden until the first time an undo becomes possible; once
     * cleared it is never set back to true.
     */
    private boolean navFirstShow = true;

    /**
     * Shows or hides the arrows and then styles undo, redo and original from the history's canUndo
     * and canRedo. Example: on a fresh history both arrows stay gone; after one edit canUndo is
     * true, the flag clears and the arrows stay visible from then on, even after undoing back to
     * the start.
     */
    public void updateNavButtons() {
        if (engine.getSession().getHistory() == null) {
            return;
        }
        if (navFirstShow && !engine.getSession().getHistory().canUndo()) {
            previousView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
        } else {
            navFirstShow = false;
            previousView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
        }
        // Runs whether or not the arrows are visible, so their images are already correct when
        // they first appear.
        setPreviousEnable(engine.getSession().getHistory().canUndo());
        setNextEnable(engine.getSession().getHistory().canRedo());
        setOriginEnable(engine.getSession().getHistory().canUndo());
    }

    /**
     * Shows either the original or the current image. The button, label and overlay are updated
     * first, then the engine gets the bitmap the history returns for that flag, skipping the swap
     * if the engine, history or bitmap is missing or the bitmap is recycled.
     */
    @Override
    protected void setOriginal(boolean original) {
        if (originalButton == null || originalLabel == null || overlayPanel == null) {
            return;
        }
        // The button is forced visible here even if setOriginEnable hid it earlier.
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalLabel.setVisibility(View.VISIBLE);
            overlayPanel.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalLabel.setVisibility(View.GONE);
            overlayPanel.setVisibility(View.VISIBLE);
        }
        if (engine == null || engine.getSession().getHistory() == null) {
            return;
        }
        final Bitmap bitmap = engine.getSession().getHistory().getBitmap(original);
        if (bitmap != null && !bitmap.isRecycled()) {
            engine.updateImage(bitmap);
            if (displayView != null) {
                displayView.invalidate();
            }
        }
    }

    /**
     * Lets callers freeze all clicks handled by onClick; undo and redo use their own listeners and
     * are not affected.
     */
    public void setInterceptOnClick(boolean intercept) {
       this.interceptClicks = intercept;
    }

    /**
     * Single dispatcher for tabs, tools, save and back buttons. Tab clicks leave editMode at -1
     * and only switch currentMenu; tool clicks set an edit mode, which is recorded and handed to
     * applyFunction; the string variables collect which statistics events to send at the end.
     */
    @Override
    public void onClick(View view) {
        if (interceptClicks) {
            Logger.d("EditorViewMain", "Click event intercepted!!!");
            return;
        }
        int viewId = view.getId();
        String function = null;
        String action_type = null;
        String action_beauty = null;
        String action_edit = null;
        // stays -1 for tab switches, which open no edit mode
        int editMode = -1;

        // Runs before the id checks, so even save and back clicks dismiss the tips.
        initViews();
        if (viewId == R.id.editor_button_back) {
            StatApi.onEvent(editorSession.context, "btnHome");
            handleCancel(-1);
        } else if (viewId == R.id.editor_button_save || viewId == R.id.fb_save) {
            StatHelper.onEvent(editorSession.context, "edit_save_click");
            // Both save variants send the same message code to the handler and return early, so
            // neither edit mode recording nor item-click statistics run for them; the image-save
            // button below uses a different code.
            handler.sendEmptyMessage(12295);
            return;
        } else if (viewId == R.id.iv_save_img) {
            StatHelper.onEvent(editorSession.context, "edit_save_click");
            handler.sendEmptyMessage(12290);
            return;
        } else if (viewId == R.id.editor_button_beauty) {
            // new beauty button clicked
            selectedIndex = 0;
            // Switching tabs reassigns currentMenu, notifies both adapters so the tool list and
            // the tab highlight update, and scrolls the tool list back to its start.
            currentMenu = beautyMenuItems;
            submenuAdapter.notifyDataSetChanged();
            mainAdapter.notifyDataSetChanged();
            submenuRecycler.scrollToPosition(0);
            EditLogger.logEditTabClick(editorSession.context, "face");
            // The one-key beauty button is shown only on the beauty tab; each other tab branch
            // hides it.
            if (onKeyBeautyItem != null) {
                onKeyBeautyItem.setVisibility(View.VISIBLE);
            }
            action_type = "beauty";
        } else if (viewId == R.id.editor_button_editor) {
            // new editor button clicked
            selectedIndex = 3;
            currentMenu = editMenuItems;
            AppConfig.getInstance().markFirstEditClicked();
            submenuAdapter.notifyDataSetChanged();
            mainAdapter.notifyDataSetChanged();
            submenuRecycler.scrollToPosition(0);
            EditLogger.logEditTabClick(editorSession.context, "edit");
            if (onKeyBeautyItem != null) {
                onKeyBeautyItem.setVisibility(View.GONE);
            }
            action_type = "edits";
        } else if (viewId == R.id.editor_button_body) {
            // The body branch notifies the tab row before swapping currentMenu; since both
            // adapters are notified within this branch, the order does not change what is shown.
            selectedIndex = 2;
            mainAdapter.notifyDataSetChanged();
            currentMenu = bodyMenuItems;
            submenuAdapter.notifyDataSetChanged();
            submenuRecycler.scrollToPosition(0);
            EditLogger.logEditTabClick(editorSession.context, "body");
            if (onKeyBeautyItem != null) {
                onKeyBeautyItem.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.editor_button_stamp) {
            selectedIndex = 5;
            currentMenu = stickerMenuItems;
            submenuAdapter.notifyDataSetChanged();
            mainAdapter.notifyDataSetChanged();
            submenuRecycler.scrollToPosition(0);
            EditLogger.logEditTabClick(editorSession.context, "sticker");
            if (onKeyBeautyItem != null) {
                onKeyBeautyItem.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.editor_button_onkeybeauty) {
            // From here on each branch is a tool click: it sets a non-negative editMode, which
            // makes the common tail record it and open that tool.
            editMode = 24;
            StatApi.onEvent(editorSession.context, "onKeyBeautify");
            function = "onkeybeauty";
            action_beauty = "onekeybeauty";


        } else if (viewId == R.id.editor_button_facesoften) {
            editMode = 14;
            StatApi.onEvent(editorSession.context, "btnSmooth");
            action_beauty = function = "facesoft";
        } else if (viewId == R.id.editor_button_reshape) {
            editMode = 25;
            action_beauty = function = "reshape";
        } else if (viewId == R.id.editor_button_teethwhiten) {
            editMode = 17;
            // Clicking this tool stores false under its key in CameraConfig, as the brighteyes,
            // thinofwing and fleckerremove branches also do for their own keys.
            CameraConfig.getInstance(getContext()).putBoolean("teethwhite_item_new_value_219", false);
            action_beauty = "teethwhite";
            function = "teethwhiten";
        } else if (viewId == R.id.editor_button_brighteyes) {
            editMode = 9;
            CameraConfig.getInstance(getContext()).putBoolean("eyebright_item_new_value_219", false);
            function = "brighteyes";
            action_beauty = "brighteye";
        } else if (viewId == R.id.editor_button_thinofwing) {
            editMode = 19;
            CameraConfig.getInstance(getContext()).putBoolean("thinofwing_item_new_value_220_", false);
            function = action_beauty = "thinofwing";
        } else if (viewId == R.id.editor_button_facewhiten) {
            editMode = 6;
            StatApi.onEvent(editorSession.context, "btnLighten");
            function = "facewhiten";
            action_beauty = "facewhite";
        } else if (viewId == R.id.editor_button_facetrim) {
            editMode = 7;
            StatApi.onEvent(editorSession.context, "btnSlim");
            function = action_beauty = "facetrim";
        } else if (viewId == R.id.editor_button_enlargeeyes) {
            editMode = 8;
            StatApi.onEvent(editorSession.context, "btnBigEye");
            function = action_beauty = "enlargeeyes";
        } else if (viewId == R.id.editor_button_eyecircle) {
            editMode = 10;
            function = action_beauty = "eyecircle";
        } else if (viewId == R.id.editor_button_fleckerremove) {
            editMode = 18;
            CameraConfig.getInstance(getContext()).putBoolean("fleckerremove_item_new_value_220_", false);
            function = action_beauty = "fleckerremove";
        } else if (viewId == R.id.editor_button_facecolor) {
            // Maps to mode 14, the same mode as the facesoften branch.
            editMode = 14;
            StatApi.onEvent(editorSession.context, "btnFoundation");
        } else if (viewId == R.id.editor_button_eyebag) {
            editMode = 97;
        } else if (viewId == R.id.editor_button_deblemish) {
            editMode = 98;
            StatApi.onEvent(editorSession.context, "btnDotsFix");


        } else if (viewId == R.id.editor_button_crop) {
            editMode = 5;
            action_edit = "crop";
        } else if (viewId == R.id.editor_button_rotate) {
            editMode = 20;
            action_edit = "rotate";
        } else if (viewId == R.id.editor_button_enhance) {
            editMode = 41;
            action_edit = "enhance";
        } else if (viewId == R.id.editor_button_blur) {
            editMode = 42;
            action_edit = "blur";
        } else if (viewId == R.id.editor_button_frame) {
            editMode = 16;
            StatApi.onEvent(editorSession.context, "noCrop");
            action_edit = "frame";
        } else if (viewId == R.id.editor_button_boken) {
            editMode = 48;
        } else if (viewId == R.id.editor_button_particle) {
            editMode = 23;
            action_edit = "particle";

        } else if (viewId == R.id.editor_button_graffiti) {
            editMode = 22;
            action_edit = "graffiti";
        } else if (viewId == R.id.editor_button_text) {
            editMode = 21;
            action_edit = "font";
        } else if (viewId == R.id.editor_button_inpaint) {
            editMode = 50;
        }  else if (viewId == R.id.editor_button_filter) {
            // Filter and makeup tabs open an edit mode directly instead of swapping the tool row,
            // so selectedIndex and currentMenu stay as they were.
            editMode = 4;
            StatHelper.onEvent(context, "edit_filter_button_click");
            EditLogger.logEditTabClick(editorSession.context, "filter");
            function = action_type = "filter";
        } else if (viewId == R.id.editor_button_makeup) {
            editMode = 11;
            StatHelper.onEvent(context, "edit_filter_button_click");
            // The tab row is rebound so the new dot for this tab is re-checked after its click.
            mainAdapter.notifyDataSetChanged();
            EditLogger.logEditTabClick(editorSession.context, "photobooth");
            function = action_type = "filter";
        } else if (viewId == R.id.editor_button_afinar) {
            editMode = 43;
            EditLogger.logEditBodyClick(editorSession.context, "waist");
        } else if (viewId == R.id.editor_button_sexy) {
            editMode = 44;
            EditLogger.logEditBodyClick(editorSession.context, "breast");
        } else if (viewId == R.id.editor_button_height) {
            editMode = 45;
            EditLogger.logEditBodyClick(editorSession.context, "taller");
        } else if (viewId == R.id.editor_button_abs) {
            editMode = 46;
            EditLogger.logEditBodyClick(editorSession.context, "abs");
        } else if (viewId == R.id.editor_button_pecs) {
            editMode = 47;
            EditLogger.logEditBodyClick(editorSession.context, "pecs");
        } else if (viewId == R.id.editor_button_beauty_mu) {
            editMode = 49;
            mainAdapter.notifyDataSetChanged();
            EditLogger.logEditTabClick(editorSession.context, "makeup");
        } else if (viewId == R.id.editor_sec_stamp) {
            editMode = 2;
            function = action_type = "sticker";
            StatApi.onEvent(editorSession.context, "stamp");
            // The extra sticker event carries eventArgs and is sent only when setEventArgs has
            // supplied a non-empty value.
            if (!TextUtils.isEmpty(eventArgs)) {
                HashMap<String, String> kv = new HashMap<>();
                kv.put("_ice_", eventArgs);
                StatHelper.onEventWithMap(context, "edit_sticker_button_click", kv);
                Log.d("tp_onevent", "onBtnStamp " + eventArgs);
            }
        } else if (viewId == R.id.editor_sec_sticker) {
            editMode = 3;
            function = action_type = "sticker";
            // The host is told about the sticker pick before the edit mode is recorded and applied
            // below.
            if (listener != null) {
                listener.onStickerSelected();
            }
            mainAdapter.notifyDataSetChanged();
        } else {
            // Any view whose id is not handled above crashes here, so a new button wired to this
            // listener needs its own branch.
            throw new RuntimeException("onClick Not find View: " + view);
        }

        // Tab switches skip this block; tool clicks record their mode and then open it through
        // applyFunction.
        if (editMode != -1) {
            editorSession.recordEditMode(editMode);
            applyFunction(editMode);
        }
        // Runs for every click that reaches this point, so the current tab position is recorded
        // after any tool mode.
        editorSession.recordEditMode(selectedIndex);
        // Each non-empty string sends one event; for example the facewhiten branch sends function
        // facewhiten and beauty facewhite, while a crop click sends only edits crop.
        if (!TextUtils.isEmpty(function)) {
            StatHelper.onEventWithParam(editorSession.context, "editpage_item_click", "function", function);
        }
        if (!TextUtils.isEmpty(action_type)) {
            StatHelper.onEventWithParam(editorSession.context, "editpage_item_action_click", "type", action_type);
        }
        if (!TextUtils.isEmpty(action_beauty)) {
            StatHelper.onEventWithParam(editorSession.context, "editpage_item_action_click", "beauty", action_beauty);
        }
        if (!TextUtils.isEmpty(action_edit)) {
            StatHelper.onEventWithParam(editorSession.context, "editpage_item_action_click", "edits", action_edit);
        }
    }

    /**
     * Skips opening the tool when no engine is attached; otherwise the mode number goes straight
     * to handleConfirm.
     */
    private void applyFunction(int function) {
        if (engine == null) {
            return;
        }
        handleConfirm(function);
    }

    /**
     * History index captured in onStart, used as the reference point for hasPendingChanges; it
     * stays -1 if onStart returned early.
     */
    private int savedState = -1;
    /**
     * Extra analytics value attached to the stamp click event; empty by default, which suppresses
     * that event.
     */
    private String eventArgs = "";

    /**
     * Snapshots the history index and calls setLimit on the history, skipping both when engine,
     * session or history is missing.
     */
    @Override
    public void onStart() {
        if (engine == null || engine.getSession() == null || engine.getSession().getHistory() == null) {
            return;
        }
        EditHistory history = engine.getSession().getHistory();
        savedState = history.getIndex();
        history.setLimit();
    }

    /**
     * Reports changes when the history index differs from the onStart snapshot or the history says
     * its limit is reached. Example: snapshot at 3, two edits move it to 5, so this is true;
     * undoing twice returns it to 3, so it is false again unless the limit was hit.
     */
    @Override
    public boolean hasPendingChanges() {
        boolean pending = false;
        if (engine != null && engine.getSession() != null && engine.getSession().getHistory() != null) {
            EditHistory history = engine.getSession().getHistory();
            pending = history.getIndex() != savedState || history.isLimitReached();
        }
        return pending;
    }

    /**
     * Hides the back control and returns false to the caller.
     */
    @Override
    public boolean onBackPressed() {
        setBackVisible(false);
        return false;
    }

    /**
     * Stored until the next stamp sub-button click, where a non-empty value triggers the extra
     * sticker event.
     */
    public void setEventArgs(String args) {
        eventArgs = args;
    }

    @Override
    public void refreshDisplay() {
        super.refreshDisplay();
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }
}
