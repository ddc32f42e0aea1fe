/*
 * Keeps one makeup item per type id in a concurrent map, each with text, a strength, a fixed
 * region and a dirty flag. setText() and setAlpha() create items on demand and record the last
 * type touched. getSelectedItems() uses that type to choose one item or a whole group of three,
 * and reset() marks every item dirty.
 */
package com.cydelor.render.param;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 彩妆
 *
 */
public class ParamMakeup extends ParamBase {

    /**
     * Types 4 to 6 and types 7 to 9 are each selected together.
     */
    public interface MakeupRegionIds {
        List<Integer> groupOne = Arrays.asList(4, 5, 6);
        List<Integer> groupTwo = Arrays.asList(7, 8, 9);
    }

    public static final class MakeupItem {
        public int typeId;
        public String text;
        public float strength = 0.5f;
        public Rect region;
        public boolean dirty = true;

        MakeupItem(int type, Rect region) {
            this.typeId = type;
            this.region = region;
        }

        /**
         * Equality and the hash depend only on typeId, so a set holds at most one item per type.
         */
        @Override
        public final boolean equals(Object o) {
            if (null == o || getClass() != o.getClass()) {
                return false;
            }
            return typeId == ((MakeupItem) o).typeId;
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(new int[]{typeId});
        }
    }

    public int type = -1;
    /**
     * Entries are only added; nothing in this class removes them.
     */
    private ConcurrentHashMap<Integer, MakeupItem> items = new ConcurrentHashMap<>();
    /**
     * Cleared and refilled by each getSelectedItems() call, so a returned set changes on the next
     * call.
     */
    private final Set<MakeupItem> selectedItems = new HashSet<>();
    /**
     * A fixed table filled once at class load. A type with no entry, for example 15, gets a null
     * region.
     */
    private static final HashMap<Integer, Rect> rectByType = new HashMap<>(20);

    static {
        rectByType.put(-1, new Rect(0, 0, 0, 0));
        rectByType.put(0, new Rect(0, 0, 0, 0));
        rectByType.put(1, new Rect(252, 370, 752, 490));
        rectByType.put(2, new Rect(222, 445, 752, 835));
        rectByType.put(3, new Rect(220, 300, 750, 900));
        rectByType.put(4, new Rect(246, 319, 758, 575));
        rectByType.put(5, new Rect(246, 319, 758, 575));
        rectByType.put(6, new Rect(246, 319, 758, 575));
        rectByType.put(7, new Rect(0, 0, 0, 0));
        rectByType.put(8, new Rect(0, 0, 0, 0));
        rectByType.put(9, new Rect(0, 0, 0, 0));
        rectByType.put(10, new Rect(0, 0, 0, 0));
        rectByType.put(11, new Rect(0, 0, 0, 0));
        rectByType.put(12, new Rect(0, 0, 0, 0));
        rectByType.put(13, new Rect(0, 0, 0, 0));
        rectByType.put(14, new Rect(246, 319, 758, 575));
    }

    /**
     * Records the type even when it is -1, then returns without creating an item. Otherwise it
     * creates the item if needed, sets the text and marks the item dirty.
     */
    public void setText(int type, String text) {
        this.type = type;
        if (type == -1) {
            return;
        }

        MakeupItem item = items.get(type);
        if (item == null) {
            item = new MakeupItem(type, rectByType.get(type));
            items.put(type, item);
        }
        item.text = text;
        item.dirty = true;
    }

    /**
     * The selectedIndex argument becomes the current type. Unlike setText(), this does not set the
     * dirty flag.
     */
    public void setAlpha(int selectedIndex, float alpha) {
        type = selectedIndex;
        if (type == -1) {
            return;
        }

        MakeupItem item = items.get(type);
        if (item == null) {
            item = new MakeupItem(type, rectByType.get(type));
            items.put(type, item);
        }
        item.strength = alpha;
    }

    /**
     * Returns a new set built from a snapshot of the current items, so later changes to the map do
     * not affect it.
     */
    public Set<MakeupItem> getItems() {
        MakeupItem[] itemArr = items.values().toArray(new MakeupItem[0]);
        return new HashSet<>(Arrays.asList(itemArr));
    }

    public Set<MakeupItem> getSelectedItems() {
        selectedItems.clear();

        // For example, type 5 selects whichever of items 4, 5 and 6 exist, even if item 5 itself
        // was never created.
        if (MakeupRegionIds.groupOne.contains(type)) {
            MakeupItem item1 = items.get(4);
            MakeupItem item2 = items.get(5);
            MakeupItem item3 = items.get(6);
            if (item1 != null) selectedItems.add(item1);
            if (item2 != null) selectedItems.add(item2);
            if (item3 != null) selectedItems.add(item3);
        } else if (MakeupRegionIds.groupTwo.contains(type)) {
            MakeupItem item1 = items.get(7);
            MakeupItem item2 = items.get(8);
            MakeupItem item3 = items.get(9);
            if (item1 != null) selectedItems.add(item1);
            if (item2 != null) selectedItems.add(item2);
            if (item3 != null) selectedItems.add(item3);
        } else if (type != -1) {
            MakeupItem item = items.get(type);
            if (item != null) selectedItems.add(item);
        }

        return selectedItems;
    }

    @Override
    public void reset() {
        super.reset();

        Iterator<Map.Entry<Integer, MakeupItem>> iterator = items.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().dirty = true;
        }
    }

    /**
     * ConcurrentHashMap does not hold null values, so this is true only while the map has no
     * entries, and it stays false once any item is created.
     */
    public boolean isEmpty() {
        Iterator<Map.Entry<Integer, MakeupItem>> iterator = items.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "ParamMakeup{" +
                '}';
    }
}
