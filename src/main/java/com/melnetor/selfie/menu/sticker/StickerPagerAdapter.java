/*
 * A ViewPager adapter with one page per scene; each page is a StickerPageItemView filled with
 * stickerMap's list for that scene id. pageViews maps page position to live view, and
 * pagePositions maps scene id to position and is filled in createPageView. instantiateItem reuses
 * a cached view only when the scene mapped to that position is still the scene at that position.
 * refreshPage, setSpecialStickers and updateSticker go from scene to position to view, and they
 * change a page only when its view exists. All pages share one RecycledViewPool.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.melnetor.selfie.bean.SpecialSticker;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    /**
     * Keyed by scene id; the key -1 holds the special stickers.
     */
    private SparseArray<List<Sticker>> stickerMap = new SparseArray<>();
    private final Context context;
    private final List<Scene> scenes = new ArrayList<>();
    /**
     * Guarded by lock; entries are removed in destroyItem and by setScenes.
     */
    private final SparseArray<StickerPageItemView> pageViews = new SparseArray<>();
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    // Maps scene id to page position.
    private SparseIntArray pagePositions = new SparseIntArray();

    private final Object lock = new Object();

    private StickerAdapter.StickerActionListener listener;

    public StickerPagerAdapter(Context context) {
        this.context = context;
    }

    public void setStickerMap(SparseArray<List<Sticker>> stickerMap) {
        this.stickerMap = stickerMap;
    }

    /**
     * pageViews is cleared but pagePositions is not, so old scene-to-position entries stay until
     * createPageView overwrites them.
     */
    public void setScenes(List<Scene> scenes) {
        this.scenes.clear();
        this.scenes.addAll(scenes);
        pageViews.clear();
        notifyDataSetChanged();
    }

    public void setListener(StickerAdapter.StickerActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int positon) {


        StickerPageItemView pageItemView = getCachedPageView(positon);

        if (pageItemView == null) {
            pageItemView = createPageView(positon, scenes.get(positon).getSceneId());
            synchronized (lock) {
                pageViews.put(positon, pageItemView);
            }
        } else {
            // A cached view is filled again with the current list for the scene it is mapped to.
            int scene = findKeyForValue(positon);
            if (scene != -1) {
                pageItemView.setData(stickerMap.get(scene), scene);
            } else {
                pageItemView.showEmptyView();
            }
        }

        // addView throws IllegalStateException for a child that already has a parent, so the view
        // is detached first.
        if (pageItemView.getParent() != null) {
            if ((pageItemView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) pageItemView.getParent()).removeView(pageItemView);
            }
        }
        container.addView(pageItemView);
        return pageItemView;
    }


    /**
     * Example: with scene 7 mapped to position 2 and scenes[2] holding id 7, this returns
     * pageViews.get(2), which may be null after destroyItem; if scenes[2] now holds id 9, it
     * returns null and a new page is built.
     */
    private StickerPageItemView getCachedPageView(int position) {
        int key = findKeyForValue(position);

        if (key != -1 && scenes.size() > position) {
            Scene scene = scenes.get(position);
            if (scene != null && key == (scene.getSceneId())) {
                return pageViews.get(position);
            }
        } else {
            return null;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (object instanceof StickerPageItemView) {
            StickerPageItemView view = (StickerPageItemView) object;
            view.release();
        }
        container.removeView((View) object);
        synchronized (lock) {
            pageViews.remove(position);
        }
    }

    /**
     * Records scene-to-position so that later lookups by scene can find this page.
     */
    public StickerPageItemView createPageView(int position, int scene) {
        StickerPageItemView pageView = new StickerPageItemView(context, recycledViewPool);
        pageView.setActionListener(listener);
        pageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pageView.setData(stickerMap.get(scene), scene);
        synchronized (lock) {
            pageViews.put(position, pageView);
        }
        pagePositions.put(scene, position);
        return pageView;
    }

    /**
     * POSITION_NONE makes the ViewPager treat every page as removed on notifyDataSetChanged, so
     * setScenes rebuilds all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void refreshPage(int scene) {

        // An unknown scene gives -1, which no page view uses.
        int position = pagePositions.get(scene, -1);
        StickerPageItemView pageItemView = null;
        synchronized (lock) {
            pageItemView = pageViews.get(position);
        }
        if (pageItemView != null) {
            List<Sticker> stickerList = stickerMap.get(scene);
            // An empty view is shown only for a page that has already loaded data; an unloaded
            // page is given the list even when it is null or empty.
            if (pageItemView.isDataLoaded() && (stickerList == null || stickerList.isEmpty())) {
                pageItemView.showEmptyView();
            } else {
                pageItemView.setData(stickerMap.get(scene), scene);
            }
        } else {
            // The new page is placed at the scene's index in scenes.
            int scenePosition = findScenePosition(scene);
            if (scenePosition != -1) {
                createPageView(scenePosition, scene);
            }
        }
    }

    private int findScenePosition(int sceneId) {
        for (int i = 0; i < scenes.size(); i++) {
            Scene s = scenes.get(i);
            if (s != null && s.getSceneId() == sceneId) {
                return i;
            }
        }
        return -1;
    }

    private int findIndexForValue(int scene) {
        return pagePositions.indexOfValue(scene);
    }

    /**
     * A linear scan over the values that gives the first scene mapped to the position, or -1.
     */
    private int findKeyForValue(int position) {
        int i = pagePositions.indexOfValue(position);
        return i == -1 ? -1 : pagePositions.keyAt(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setSpecialStickers(List<Sticker> data) {

        // Stored even when no page exists yet, so a special page created later picks the list up
        // in createPageView.
        stickerMap.put(-1, data);
        // The page position mapped to the special scene, or -1 if it has none.
        int index = pagePositions.get(-1, -1);

        if (index != -1) {

            StickerPageItemView pageView;
            synchronized (lock) {
                pageView = pageViews.get(index);
            }
            if (pageView != null) {
                pageView.setData(data, -1);
            }
        }

    }

    /**
     * Sends only the sticker id to the page of the sticker's scene; nothing happens if that page
     * has no live view.
     */
    public void updateSticker(SpecialSticker sticker) {
        int scene = sticker.getSceneId();
        int stickerId = sticker.getStickerId();

        // An unmapped scene gives -1, so no view receives the sticker update.
        int position = pagePositions.get(scene, -1);

        StickerPageItemView pageView = null;
        synchronized (lock) {
            pageView = pageViews.get(position);
        }

        if (pageView != null) {
            pageView.updateSticker(stickerId);
        }
    }
}
