/*
 * Holds makeup render parameters: a map from makeup type to the chosen ItemInfo, plus a current
 * type that decides which items getSelected reports. Types 4–6 and 7–9 (ShowGroups) are shown
 * together, so selecting any type in a group returns every item stored for that group, while any
 * other type returns only its own item. ItemInfo values are shared by reference, so markUpdated
 * sets enabled on the same objects that getSelected and getItems hand out. isDefault counts the
 * parameters as default only when no item is stored and the layer slots are empty.
 */
package com.lanrovo.renderlite.param;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 渲染-美妆参数
 */
public class ParamMakeup extends ParamBase {

    //美妆 类型
    public int type = -1;

    // key=美妆类型 value=素材信息
    private ConcurrentHashMap<Integer, ItemInfo> items = new ConcurrentHashMap<>();

    //默认 区域映射
    private static final HashMap<Integer, Rect> rectMap = new HashMap<Integer, Rect>(20);
    
    static {
        // Rect(left, top, right, bottom) per makeup type, keys -1 to 14. Types 4, 5, 6 and 14
        // share one rectangle, and each key from 0 to 14 holds the same rectangle as the same
        // index of defaultRects.
        rectMap.put(-1, new Rect(0, 0, 0, 0));
        rectMap.put(0, new Rect(0, 0, 0, 0));
        rectMap.put(1, new Rect(252, 370, 752, 490));
        rectMap.put(2, new Rect(222, 445, 752, 835));
        rectMap.put(3, new Rect(220, 300, 750, 900));
        rectMap.put(4, new Rect(246, 319, 758, 575));
        rectMap.put(5, new Rect(246, 319, 758, 575));
        rectMap.put(6, new Rect(246, 319, 758, 575));
        rectMap.put(7, new Rect(0, 0, 0, 0));
        rectMap.put(8, new Rect(0, 0, 0, 0));
        rectMap.put(9, new Rect(0, 0, 0, 0));
        rectMap.put(10, new Rect(0, 0, 0, 0));
        rectMap.put(11, new Rect(0, 0, 0, 0));
        rectMap.put(12, new Rect(0, 0, 0, 0));
        rectMap.put(13, new Rect(0, 0, 0, 0));
        rectMap.put(14, new Rect(246, 319, 758, 575));
    }

    /**
     * 默认区域数组
     */
    @Deprecated
    private static Rect[] defaultRects = {
            new Rect(0, 0, 0, 0),
            new Rect(252, 370, 752, 490),
            new Rect(222, 445, 752, 835),
            new Rect(220, 300, 750, 900),
            new Rect(246, 319, 758, 575),
            new Rect(246, 319, 758, 575),
            new Rect(246, 319, 758, 575),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(0, 0, 0, 0),
            new Rect(246, 319, 758, 575)
    };

    //选中项的结果集合，每次 getSelected 时重建
    private Set<ItemInfo> selected = new HashSet<>();

    /**
     * 返回选中的样式
     */
    public Set<ItemInfo> getSelected() {
        // Clearing the shared field empties and refills a set that an earlier call returned, so a
        // caller that keeps the result must copy it.
        selected.clear();

        //组A
        if (ShowGroups.groupA.contains(type)) { //type in(4,5,6)

            // Example: type 5 with items stored under 4 and 6 only gives a set of those two; a
            // missing group member is skipped, not an error.
            ItemInfo item1 = items.get(4);
            ItemInfo item2 = items.get(5);
            ItemInfo item3 = items.get(6);

            if (item1 != null) {
                selected.add(item1);
            }

            if (item2 != null) {
                selected.add(item2);
            }

            if (item3 != null) {
                selected.add(item3);
            }

        } else if (ShowGroups.groupB.contains(type)) {//type in(7,8,9)

            //组B
            ItemInfo item1 = items.get(7);
            ItemInfo item2 = items.get(8);
            ItemInfo item3 = items.get(9);

            if (item1 != null) {
                selected.add(item1);
            }

            if (item2 != null) {
                selected.add(item2);
            }

            if (item3 != null) {
                selected.add(item3);
            }
        } else {
            //单一类型
            ItemInfo item = items.get(type);

            // Any type outside both groups falls here. The initial type -1 finds an item only if
            // one is stored under key -1, otherwise the set is empty.
            if (item != null) {
                selected.add(item);
            }
        }

        return selected;
    }

    /**
     * 获取 items
     */
    public Set<ItemInfo> getItems() {
        //map to ItemInfo[]
        ItemInfo[] itemInfos = items.values().toArray(new ItemInfo[0]);

        //to set
        HashSet<ItemInfo> itemInfoSet = new HashSet<>(Arrays.asList(itemInfos));
        // Built fresh on each call, so changing it does not touch items. Because ItemInfo equality
        // is by itemId, two types holding items with the same itemId appear only once.
        return itemInfoSet;
    }

    //美妆素材每个 item
    public static final class ItemInfo {

        //子项id
        public int itemId;
        //name名称
        public String name;
        //美妆作用区域
        public Rect rect;
        //美妆缩放
        public float scale;
        //更新标记
        public boolean enabled;

        /**
         * Only itemId counts: two items with itemId 3 but different names, rects or scales are
         * equal, so a HashSet keeps just one of them.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj == null ||
                    getClass() != obj.getClass()) {
                return false;
            } else {
                ItemInfo info = (ItemInfo) obj;
                return itemId == info.itemId;
            }
        }

        @Override
        public final int hashCode() {
            // Hashes the single itemId field, which keeps it consistent with equals.
            return Arrays.hashCode(new int[]{itemId});
        }
    }

    @Deprecated
    public static class LayerInfo {
        //图层id
        @Deprecated
        public int layerId;
        //图层名称
        @Deprecated
        public String name;
        //图层作用区域
        @Deprecated
        public Rect rect;
        //图层缩放
        @Deprecated
        public float scale;

        //父图层
        @Deprecated
        public LayerInfo parent;

        /**
         * Equality needs both the same layerId and an equal name.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj instanceof LayerInfo) {
                LayerInfo info = (LayerInfo) obj;
                return (layerId == info.layerId) && name.equals(info.name);
            } else {
                return false;
            }
        }
    }

    /**
     * 显示分组
     */
    public interface ShowGroups {
        //type in(4,5,6)
        List<Integer> groupA = Arrays.asList(4, 5, 6);

        //type in(7,8,9)
        List<Integer> groupB = Arrays.asList(7, 8, 9);
    }

    /**
     * A ConcurrentHashMap holds no null values, so any stored entry returns false at once. The
     * result is true only for an empty map with all six layer slots null.
     */
    @Override
    public boolean isDefault() {
        for (Map.Entry<Integer, ItemInfo> entry : items.entrySet()) {
            if (entry.getValue() != null) {
                return false;
            }
        }

        for (LayerInfo layer : layers) {
            if (layer != null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void markUpdated() {
        // The base update runs first, then every stored ItemInfo gets enabled set to true, which
        // callers holding those same objects will see.
        super.markUpdated();

        // 标志美妆库中的所有内容为更新状态
        for (Map.Entry<Integer, ItemInfo> entry : items.entrySet()) {
            entry.getValue().enabled = true;
        }
    }

    /**
     * 美妆层级关系数组
     */
    @Deprecated
    private LayerInfo[] layers = new LayerInfo[6];


    @Deprecated
    private LayerInfo lastLayer = null;
    
    /**
     * 获取最后的图层
     */
    @Deprecated
    public LayerInfo getLastLayer() {
        return lastLayer;
    }

    @Override
    public String toString() {
        return "ParamMakeup{}";
    }
}
