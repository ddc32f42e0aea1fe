/*
 * Connects a sticker menu to its host. It forwards menu events to the host's camera and beauty
 * controllers, stores the chosen sticker as a device default, and feeds scene and sticker lists
 * from a SceneLoader into the menu. The menu reference is null until attachMenu runs, so later
 * uses check it for null. Scene loading starts with a local pass whose callback triggers one
 * server pass. Each pass puts a "MY" entry with id -1 at the front, and selectScene shows that
 * entry without loading.
 */
package com.melnetor.selfie.menu.stickerpanel;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.selfie.bean.SpecialSticker;
import com.melnetor.selfie.base.presenter.BaseMenuPresenter;
import com.melnetor.selfie.menu.sticker.StickerManager;
import com.melnetor.selfie.menu.sticker.StickerMenu;
import com.melnetor.util.DeviceUtil;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerMenuPresenter extends BaseMenuPresenter {
    @Override
    public void attachMenu() {
        // The host's menu must already exist, because bindMenuListener uses it without a null
        // check.
        stickerMenu = host.getStickerMenu();
        bindMenuListener();
    }

    private StickerMenu stickerMenu;
    private final Context context;
    /**
     * Selection index captured at resume and written back at pause; -1 means there is nothing to
     * restore.
     */
    private int savedSelection;
    private MenuContract.MenuHost host;
    private SceneLoader sceneLoader;
    private boolean isDataLoaded = false;


    public void pushSticker(SpecialSticker sticker){
        StickerManager.getInstance().getStickerTimes().put(sticker,System.currentTimeMillis());
        StickerManager.getInstance().putSpecialSticker(sticker,"push");
        sticker.setScrollEnable(true);
    }

    public StickerMenuPresenter(Context context, MenuContract.MenuHost host) {
        this.host = host;
        this.context = context;
        savedSelection = -1;
        // Recent stickers left in the shared manager are cleared whenever a presenter is built.
        StickerManager.getInstance().recentStickers.clear();
        // Stickers and the ready flag from this loader are dropped if they arrive before
        // attachMenu sets stickerMenu.
        sceneLoader = new SceneLoader(context, new SceneLoader.SceneLoaderCallback() {

            @Override
            public void onStickersLoaded(List<Sticker> stickers) {
                if (stickerMenu != null) {
                    stickerMenu.setStickers(stickers);
                }
            }

            @Override
            public void onReady() {
                if (stickerMenu != null) {
                    stickerMenu.menuReady = true;
                }
            }
        });

    }

    /**
     * Each load starts from a seed list holding only the "HOT" scene, which SceneCallback keeps
     * ahead of the loaded scenes.
     */
    private void loadScenes(boolean isLocal) {
        List<Scene> scenes = new ArrayList<>();
        Scene scene = new Scene(150, "HOT", "local_scene_icon", 1);
        scenes.add(scene);
        sceneLoader.loadScenes(new SceneCallback(this, scenes), isLocal);
    }

    private void selectScene(Scene scene, boolean isLocal) {
        if (scene == null) {
            return;
        }
        // Id -1 is the "MY" entry that SceneCallback adds, and it is shown directly with no loader
        // call.
        if (scene.getSceneId() == -1) {
            if (stickerMenu != null) {
                stickerMenu.showScene(scene);
            }
            return;
        }

        // Fake-sticker scenes and local selections go to the server; all others are loaded
        // normally.
        if (scene.isFakeSticker() || isLocal) {
            sceneLoader.loadServerStickers(new SceneCallback(this, null), scene);
        } else {
            sceneLoader.loadLocalStickers(new SceneCallback(this, null), scene);
        }
    }

    private void bindMenuListener() {
        stickerMenu.setTopMenuVisible(false);
        stickerMenu.setMenuListener(new StickerMenu.MenuListener() {
            @Override
            public void onStickerSelected(Sticker sticker, String key, int position, boolean isReverse, boolean firstScreenStatus) {
                // A non-empty key stores both the key and the position. An empty or null key
                // stores "" and -1, so no default remains.
                if (!TextUtils.isEmpty(key)) {
                    DeviceUtil.setDefaultSticker(context, key);
                    DeviceUtil.setDefaultStickerResId(context, position);
                } else {
                    DeviceUtil.setDefaultSticker(context, "");
                    DeviceUtil.setDefaultStickerResId(context, -1);
                }
                // Resetting the saved index stops onPause from writing back the index captured at
                // resume, so the new choice is not overwritten.
                savedSelection = -1;
                host.onStickerApplied(sticker, key, isReverse, firstScreenStatus);
            }

            @Override
            public void onBeautyChanged(int beauty) {
                host.getCameraController().setRangeValue(beauty);
            }

            @Override
            public void onEffectsHiddenChanged(boolean hidden) {
                host.getCameraController().setEffectsHidden(hidden);
            }

            @Override
            public void onRangeChanged(int oldProgress, int newProgress) {
                host.onRangeChanged(oldProgress, newProgress);
            }

            @Override
            public void onRefreshRequested() {
                host.getCameraController().setRefreshing(true);
            }

            @Override
            public void onIntensityChanged(float intensity) {
                host.getBeautyController().setSoundVolume(intensity);
            }

            @Override
            public void onSceneSelected(Scene scene, boolean isLocal) {
                selectScene(scene, isLocal);
            }

            @Override
            public void onSceneVisibilityChanged(boolean isLocal) {
                loadScenes(isLocal);
            }
        });
    }

    @Override
    public void onPause() {
        if (stickerMenu != null) {
            stickerMenu.pause();
        }

        // Writes back the index captured in onResume, unless a sticker was selected since then.
        if (savedSelection != -1) {
            StickerManager.getInstance().selectedIndex = savedSelection;
        }

    }

    @Override
    public void onResume() {
        if (stickerMenu != null) {
            stickerMenu.resume();
        }
        // The snapshot taken here is the value onPause restores.
        savedSelection = StickerManager.getInstance().selectedIndex;
    }

    @Override
    public void onStop() {
        if (stickerMenu != null) {
            stickerMenu.stop();
        }
    }



    @Override
    public void resetSelection() {
        StickerManager.getInstance().selectedIndex = -1;
    }

    /**
     * Holds the presenter only weakly, so a pending load does not keep it from being collected.
     * The scenes field gathers the seed list plus every batch dispatched to this callback.
     */
    private static class SceneCallback implements SceneLoader.SceneListener {
        List<Scene> scenes = new ArrayList<>();
        private WeakReference<StickerMenuPresenter> presenterRef;
        public SceneCallback(StickerMenuPresenter presenter, List<Scene> scenes){
            presenterRef = new WeakReference<>(presenter);
            if(scenes != null){
                this.scenes.addAll(scenes);
            }
        }

        @Override
        public void onLocalScenesLoaded(List<Scene> scenes) {
            dispatchScenes(scenes, true);
        }

        @Override
        public void onServerScenesLoaded(List<Scene> scenes) {
            dispatchScenes(scenes, false);
        }

        private void dispatchScenes(List<Scene> scenes, boolean isLocal) {
            if (scenes != null && scenes.size() > 0) {
                // Removes from the incoming list itself every scene equal to one already held,
                // appends the rest, and puts a new "MY" scene first. For example, a held list of
                // [HOT] with an incoming [HOT, A] gives [MY, HOT, A].
                scenes.removeAll(this.scenes);
                Scene scene = new Scene(-1, "MY", "local_scene_icon", 0);
                this.scenes.addAll(scenes);
                this.scenes.add(0, scene);
                if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                    presenterRef.get().stickerMenu.setScenes(this.scenes, isLocal);
                }
            } else {
                // An empty or null batch is passed on as null for the menu's scene list.
                if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                    presenterRef.get().stickerMenu.setScenes(null, isLocal);
                }

            }
            // After the first, local load, a server load follows. It uses a new callback,
            // so the chain stops after one extra round. It runs only while presenterRef.get() is
            // not null.
            if(isLocal && presenterRef.get() != null) {
                presenterRef.get().loadScenes(false);
            }
        }

        @Override
        public void onScenesError() {
            // Like dispatchScenes, these handlers check presenterRef.get() for null
            // before use.
            if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                presenterRef.get().stickerMenu.clearSelection();
            }
        }

        @Override
        public void onStickersError(Scene scene) {
            if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                presenterRef.get().stickerMenu.showScene(scene);
            }
        }

        @Override
        public void onStickersLoaded(List<Sticker> stickers, Scene scene, boolean isLocal) {
            // A null or empty sticker list leaves the menu unchanged.
            if (stickers != null && !stickers.isEmpty()) {
                if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                    presenterRef.get().stickerMenu.setStickers(stickers, scene, isLocal);
                }
            }
        }

        @Override
        public void onServerScenesAlreadyLoaded() {
            if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                presenterRef.get().stickerMenu.refreshScenes();
            }
        }

        @Override
        public void onStickersCached(Scene scene) {
            if (presenterRef != null && presenterRef.get() != null && presenterRef.get().stickerMenu != null) {
                presenterRef.get().stickerMenu.setCurrentScene(scene);
            }
        }
    }
}
