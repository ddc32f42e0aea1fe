/*
 * Keeps five makeup slots keyed 0 to 4. Each slot resolves its current template from an explicit
 * choice or from the index saved in CameraConfig, and stores its strength there as a whole-number
 * percentage. The template catalogue is loaded once in the constructor, and getTemplates reads it
 * per level. convertStickerMakeups builds a separate set of items that read and write a sticker's
 * own makeup objects instead of the slots.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.widget.beautyAdjustView.FacialMakeupBean;
import com.melnetor.selfie.widget.beautyAdjustView.MakeupTemplate;
import com.melnetor.util.FacialMakeupLoader;
import com.cydelor.sticker.server.response.StickerInnerMakeup;

import java.util.List;

public class MakeupManager {
    private final Context context;
    private final SparseArray<MakeupSlot> levels;
    private final FacialMakeupBean makeupBean;


    private static class InstanceHolder {
        private static final MakeupManager INSTANCE = new MakeupManager();
    }

    /**
     * The holder class is loaded on the first call, so the shared instance and its template load
     * are created then, once.
     */
    public static MakeupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public MakeupManager() {
        context = AppConfig.getInstance().appContext;
        levels = new SparseArray<>();
        levels.put(0, new MakeupSlot(0));
        levels.put(1, new MakeupSlot(1));
        levels.put(2, new MakeupSlot(2));
        levels.put(3, new MakeupSlot(3));
        levels.put(4, new MakeupSlot(4));

        // load template here.
        makeupBean = FacialMakeupLoader.load(context);
    }

    public MakeupItem getLevel(int level) {
        return levels.get(level);
    }

    /**
     * level must be one of the slot keys 0 to 4; any other level has no slot and the call throws.
     */
    public MakeupItem applyTemplate(int level, MakeupTemplate template) {
        MakeupSlot slot = levels.get(level);
        slot.setTemplate(template);
        return slot;
    }

    public void clearAll() {
        if (levels == null) return;
        // Index i works as a key because the slots occupy the contiguous keys 0 to 4, so size() is
        // 5.
        for (int i = 0; i < levels.size(); i++) {
            MakeupSlot slot = levels.get(i);
            if (slot != null) {
                slot.setTemplate(null);
            }
        }
    }

    public void clearLevel(int level) {
        MakeupSlot slot = levels.get(level);
        if (slot != null) slot.setTemplate(null);
    }

    public SparseArray<? extends MakeupItem> cloneLevels() {
        // The clone copies the key and value arrays but shares the MakeupSlot objects, so later
        // template or strength changes show through it.
        return levels.clone();
    }

    public SparseArray<? extends MakeupItem> convertStickerMakeups(List<StickerInnerMakeup> makeups) {
        SparseArray<MakeupItem> items = new SparseArray<>();
        if (makeups != null && !makeups.isEmpty()) {
            for (StickerInnerMakeup makeup : makeups) {
                // Items are keyed by makeup type, so a later makeup of the same type replaces an
                // earlier one; strength passes straight through without the percentage scaling the
                // slots use.
                items.put(makeup.getType(), new MakeupItem() {
                    @Override
                    public float getStrength() {
                        return makeup.getStrength();
                    }

                    @Override
                    public void setStrength(float progress) {
                        makeup.setStrength(progress);
                    }

                    @Override
                    public String getImagePath(int facing) {
                        return makeup.getImagePath(facing);
                    }
                });
            }
        }
        return items;
    }

    public List<MakeupTemplate> getTemplates(int level) {
        return makeupBean.getTemplate(level);
    }

    public class MakeupSlot implements MakeupItem {
        public int type;
        MakeupTemplate template;

        MakeupSlot(int type) {
            this.type = type;
        }

        void setTemplate(MakeupTemplate template) {
            this.template = template;
        }

        @Override
        public float getStrength() {
            // Stored as a percentage: a saved progress of 60 reads back as 0.6.
            return CameraConfig.getInstance(context).getMakeupProgress(type) / 100F;
        }

        @Override
        public void setStrength(float progress) {
            // Expects the 0 to 100 scale and truncates, so setStrength(60) stores 60 and
            // getStrength then returns 0.6.
            CameraConfig.getInstance(context).setMakeupProgress(type, (int) progress);
        }

        private MakeupTemplate resolveTemplate() {
            final List<MakeupTemplate> templateList = makeupBean.getTemplate(type);
            if (templateList == null || templateList.isEmpty()) return null;

            MakeupTemplate template = this.template;
            // An explicit template wins; otherwise the saved selection index is used and must lie
            // within the template list.
            if (template == null) {
                int index = CameraConfig.getInstance(context).getMakeupSelectedIndex(type);
                Log.d("MakeupManager", "Makeup selected index=" + index);
                template = templateList.get(index);
            }

            if (type == 4) { // Eye Makeup
                template.loadEyeMakeupConfig();
            }

            return template;
        }

        @Override
        public String getImagePath(int facing) {
            final MakeupTemplate template = resolveTemplate();
            if (template == null) return null;
            // Only type 4 picks its image by camera facing, after resolveTemplate has loaded its
            // eye config; the other types ignore facing.
            return type == 4 ? template.getImagePath(facing) : template.getImagePath();
        }
    }
}
