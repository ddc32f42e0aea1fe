/*
 * Builds the camera's sticker panel and keeps its scene tabs, pages and per-scene sticker lists in
 * step. Scenes arrive through setScenes and stickers through setStickers, which stores them in
 * stickerMap by scene id. Tapping a tab turns the pager, and each page change selects the tab and
 * asks the listener for that scene's stickers when none are held. A picked sticker is recorded in
 * the shared StickerManager state and handed to the menu listener. A sticker not yet on the device
 * is downloaded first; its state is "1" while loading, "2" when done and "3" on failure.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.StickerUtils;
import com.melnetor.util.ToastUtils;
import com.cydelor.common.network.download.DownloadCallback;
import com.cydelor.common.utils.SevenZUtils;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The camera's sticker panel: a row of scene tabs over one page of stickers per scene, and a top
 * bar with the beauty range and a switch that hides the live effects. Picking a sticker that is not
 * on the device downloads and unpacks it first; a picked sticker goes to the menu listener.
 */
public class StickerMenu extends LinearLayout implements StickerAdapter.StickerActionListener {
    /** Ids of the stickers that ship in assets/sticker (the sticker_order list). */
    public static Set<Integer> bundledStickerIds = new HashSet<>();

    /** Set once the stickers on the device are known. */
    public boolean menuReady;

    private final View topMenu;
    private final SeekBar rangeBar;
    private final RecyclerView sceneList;
    private final ViewPager pager;
    /**
     * Refilled in place by setScenes; the page-change listener and the scene lookups index into
     * it.
     */
    private final List<Scene> scenes = new ArrayList<>();
    /**
     * Keyed by scene id, not by page position. A scene with no entry here has not had its stickers
     * delivered yet.
     */
    private final SparseArray<List<Sticker>> stickerMap = new SparseArray<>();
    private final SceneAdapter sceneAdapter;
    private final StickerPagerAdapter pagerAdapter;
    private final StickerManager stickerStatus = StickerManager.getInstance();
    private MenuListener menuListener;
    private boolean opened;
    /**
     * The range bar's value at the end of the last drag, reported as the old value on the next
     * one; it is 0 before any drag.
     */
    private int rangeValue;

    public StickerMenu(Context context) {
        this(context, null);
    }

    public StickerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_sticker_menu, this, true);
        topMenu = findViewById(R.id.ll_sticker_top_menu);
        rangeBar = findViewById(R.id.sb_sticker_range);
        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's own moves report beauty, not progress set from code.
                if (fromUser && menuListener != null) {
                    menuListener.onBeautyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (menuListener != null) {
                    // The old value must be reported before rangeValue takes the new one.
                    menuListener.onRangeChanged(rangeValue, seekBar.getProgress());
                }
                rangeValue = seekBar.getProgress();
            }
        });
        ((CompoundButton) findViewById(R.id.cb_sticker_hide_effects)).setOnCheckedChangeListener(
                (button, checked) -> {
                    if (menuListener != null) {
                        menuListener.onEffectsHiddenChanged(checked);
                    }
                });
        findViewById(R.id.tv_sticker_retry).setOnClickListener(v -> {
            // The retry note hides itself while the scenes are asked for again.
            v.setVisibility(View.GONE);
            if (menuListener != null) {
                menuListener.onRefreshRequested();
                menuListener.onSceneVisibilityChanged(false);
            }
        });

        pager = findViewById(R.id.vp_sticker_pages);
        sceneList = findViewById(R.id.rv_sticker_scenes);
        sceneList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A tab tap only turns the pager; the tab selection and the sticker request follow from
        // onPageSelected.
        sceneAdapter = new SceneAdapter(context, scenes).setOnSceneClickListener((view, position) -> pager.setCurrentItem(position));
        sceneList.setAdapter(sceneAdapter);

        pagerAdapter = new StickerPagerAdapter(context);
        pagerAdapter.setStickerMap(stickerMap);
        pagerAdapter.setListener(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sceneAdapter.selectScene(position);
                requestStickers(scenes.get(position));
            }
        });
    }

    public interface MenuListener {
        void onStickerSelected(Sticker sticker, String key, int position, boolean isLocal, boolean firstScreenStatus);

        void onBeautyChanged(int beauty);

        void onEffectsHiddenChanged(boolean hidden);

        void onRangeChanged(int oldProgress, int newProgress);

        void onRefreshRequested();

        void onIntensityChanged(float intensity);

        void onSceneSelected(Scene scene, boolean isLocal);

        void onSceneVisibilityChanged(boolean isLocal);
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    public void setTopMenuVisible(boolean visible) {
        topMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the panel; the first time, the scenes are asked for, the local ones first. */
    public void show() {
        setVisibility(View.VISIBLE);
        // opened is never cleared, so later shows only make the panel visible. With no listener
        // yet, the first request waits for a later show.
        if (!opened && menuListener != null) {
            opened = true;
            menuListener.onSceneVisibilityChanged(true);
            // The HOT scene's stickers; asking for them also brings the server's scenes.
            menuListener.onSceneSelected(new Scene(Scene.HOT_SCENE_ID, Scene.LOCAL_SCENE_NAME, Scene.LOCAL_SCENE_ICON, 1), false);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** The user's own stickers, on the MY page. */
    public void setStickers(List<Sticker> stickers) {
        pagerAdapter.setSpecialStickers(stickers);
    }

    public void setStickers(List<Sticker> stickers, Scene scene, boolean isLocal) {
        // Replaces any list held for the scene. This also stops requestStickers from asking for
        // that scene again.
        stickerMap.put(scene.getSceneId(), stickers);
        pagerAdapter.refreshPage(scene.getSceneId());
    }

    /** A null list leaves the scenes shown as they are. */
    public void setScenes(List<Scene> newScenes, boolean isLocal) {
        if (newScenes == null) {
            return;
        }
        // The shown scene is read before the list is cleared, so it can be found again by id in
        // the new list.
        Scene current = getCurrentScene();
        scenes.clear();
        scenes.addAll(newScenes);
        sceneAdapter.notifyDataSetChanged();
        pagerAdapter.setScenes(scenes);
        if (scenes.isEmpty()) {
            return;
        }
        int index = current == null ? -1 : indexOf(current.getSceneId());
        // When the shown scene is gone, the second scene is chosen, or the first when there is
        // only one: three scenes give index 1, one scene gives 0.
        if (index < 0) {
            index = Math.min(1, scenes.size() - 1);
        }
        pager.setCurrentItem(index, false);
        // The tab is selected here as well, since the pager raises no page change when it already
        // shows that index.
        sceneAdapter.selectScene(index);
        Scene scene = scenes.get(index);
        if (!isLocal && scene.getSceneId() != Scene.MY_SCENE_ID && menuListener != null) {
            // The server's scenes are in: the shown scene's stickers are asked of the server too,
            // over any cached ones.
            menuListener.onSceneSelected(scene, false);
        } else {
            requestStickers(scene);
        }
    }

    public void showScene(Scene scene) {
        pagerAdapter.refreshPage(scene.getSceneId());
        setCurrentScene(scene);
    }

    public void setCurrentScene(Scene scene) {
        int index = indexOf(scene.getSceneId());
        // An id not in the list is ignored, and the page already shown is not set again.
        if (index >= 0 && index != pager.getCurrentItem()) {
            pager.setCurrentItem(index, false);
        }
    }

    /** The scenes could not be had: the picked sticker is let go and a retry is offered. */
    public void clearSelection() {
        // -1 marks that no sticker is picked.
        stickerStatus.selectedIndex = -1;
        findViewById(R.id.tv_sticker_retry).setVisibility(View.VISIBLE);
    }

    public void refreshScenes() {
        sceneAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    public void pause() {
        rangeBar.clearFocus();
    }

    public void resume() {
        Scene scene = getCurrentScene();
        // Redraws the shown page from the current sticker state; with no scene shown, nothing
        // happens.
        if (scene != null) {
            pagerAdapter.refreshPage(scene.getSceneId());
        }
    }

    public void stop() {
        // Drops pending sticker downloads through the download manager.
        com.melnetor.selfie.manager.StickerDownloadManager.INSTANCE.cancelPending();
    }

    private Scene getCurrentScene() {
        int index = pager.getCurrentItem();
        // Null when the pager's index falls outside the scene list, as it does while the list is
        // empty.
        return index >= 0 && index < scenes.size() ? scenes.get(index) : null;
    }

    private int indexOf(int sceneId) {
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).getSceneId() == sceneId) {
                return i;
            }
        }
        return -1;
    }

    /** A scene's stickers are asked for once they are not held yet; MY holds the user's own. */
    private void requestStickers(Scene scene) {
        // The MY scene is never asked for; its stickers come through setStickers(List) instead.
        if (scene.getSceneId() != Scene.MY_SCENE_ID && stickerMap.get(scene.getSceneId()) == null && menuListener != null) {
            menuListener.onSceneSelected(scene, false);
        }
    }

    private void applySticker(Sticker sticker, int sceneId) {
        // selectedIndex holds the sticker's resource id, the same field that clearSelection and
        // onExtraItemClick reset to -1.
        stickerStatus.selectedIndex = sticker.getResId();
        stickerStatus.addRecentSticker(sticker);
        pagerAdapter.refreshPage(sceneId);
        if (menuListener != null) {
            // The scene id goes in the listener's position slot. The sticker counts as local when
            // its thumbnail does not start with http.
            menuListener.onStickerSelected(sticker, StickerUtils.getStickerPath(getContext(), sticker), sceneId,
                    !sticker.getResThumb().startsWith("http"), false);
        }
    }

    // ---- StickerAdapter.StickerActionListener ----

    /** Downloads the sticker's package and unpacks it under AppConfig.sTempPath/<id>, then applies it. */
    @Override
    public void onStickerDownload(Sticker sticker) {
        downloadSticker(sticker, true);
    }

    private void downloadSticker(Sticker sticker, boolean apply) {
        final int id = sticker.getResId();
        final int sceneId = sceneIdOf(sticker);
        // "1" marks the download as under way, which makes onOneKeyDownload skip it.
        stickerStatus.putStickerName(id, "1");
        String suffix = "." + SevenZUtils.ZipType.SEVEN_Z.getType();
        com.melnetor.selfie.manager.StickerManager.getInstance().downloadSticker(sticker.getResPackage(),
                AppConfig.sTempPath + "/" + id, suffix, new DownloadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        stickerStatus.putStickerName(id, "2");
                        // Only a tapped sticker is applied once loaded; bulk downloads just redraw
                        // their page.
                        if (apply) {
                            applySticker(sticker, sceneId);
                        } else {
                            pagerAdapter.refreshPage(sceneId);
                        }
                    }

                    @Override
                    public void onFail(String path, int errorCode, String message) {
                        // "3" leaves the sticker open to a later one-key retry.
                        stickerStatus.putStickerName(id, "3");
                        pagerAdapter.refreshPage(sceneId);
                        ToastUtils.showShortRes(getContext(), R.string.common_network_error);
                    }
                });
    }

    @Override
    public void onStickerSelected(Sticker sticker, int index) {
        // The number the adapter hands over is used as the scene id, both for redrawing the page
        // and for the listener.
        applySticker(sticker, index);
    }

    @Override
    public void onOneKeyDownload(int pos) {
        // pos is used as a scene id, because stickerMap is keyed by scene id. A scene with no list
        // yet does nothing.
        List<Sticker> stickers = stickerMap.get(pos);
        if (stickers == null) {
            return;
        }
        for (Sticker sticker : stickers) {
            String status = stickerStatus.getStickerName(sticker.getResId());
            // Skips stickers already loading or loaded, and the sticker with the one-key id. Each
            // other sticker starts its own download without being applied.
            if (sticker.getResId() != Sticker.ONE_KEY_DOWNLOADED_STICKER_ID && !"1".equals(status) && !"2".equals(status)) {
                downloadSticker(sticker, false);
            }
        }
    }

    /** The ashcan cell takes the sticker off. */
    @Override
    public void onExtraItemClick() {
        stickerStatus.selectedIndex = -1;
        if (menuListener != null) {
            menuListener.onStickerSelected(Sticker.stickerWithId(Sticker.EMPTY_STICKER_ID), "", -1, true, false);
        }
    }

    /** A makeup sticker brings up the top bar with its range. */
    @Override
    public void onMakeupChanged(boolean makeup) {
        setTopMenuVisible(makeup);
    }

    private int sceneIdOf(Sticker sticker) {
        try {
            // Stickers carry their scene id as text. A missing or non-numeric one falls back to
            // the shown scene, or to HOT when no scene is shown.
            return Integer.parseInt(sticker.getSceneId());
        } catch (NumberFormatException | NullPointerException e) {
            Scene scene = getCurrentScene();
            return scene == null ? Scene.HOT_SCENE_ID : scene.getSceneId();
        }
    }
}
