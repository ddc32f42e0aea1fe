/*
 * A linear undo/redo stack of full bitmaps stored on disk through a BitmapDiskCache, one file per
 * index. currentIndex is the shown state and count the number of reachable entries. Index 0 holds
 * the first pushed image, which undo never goes below and getBitmap(true) returns. setLimit marks
 * the current index, so that a later push landing on that same index sets limitReached.
 */
package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 编辑历史管理类
 */
public class EditHistory {
    private BitmapDiskCache cache = null;
    private int currentIndex = -1;
    private int limitIndex = -1;
    private boolean limitReached = false;
    private int count = 0;

    public EditHistory(Context context) {
        cache = new BitmapDiskCache(context, "EditorHistory");
    }

    public void push(Bitmap bitmap) {
        currentIndex++;
        // This is reached only by undoing below the mark and pushing again; e.g. setLimit at 3,
        // undo to 2, and a push makes currentIndex 3 and sets the flag.
        if (currentIndex == limitIndex) {
            limitReached = true;
        }
        cache.put(currentIndex, bitmap);
        // entries after currentIndex are no longer reachable by redo
        count = currentIndex + 1;
    }

    public boolean canUndo() {
        return currentIndex > 0;
    }

    public boolean canRedo() {
        return currentIndex < count - 1;
    }

    public Bitmap getBitmap(boolean isOriginal) {

        Bitmap bitmap = null;
        try {
            if (isOriginal) {
                bitmap = cache.get(0);
            } else {
                bitmap = cache.get(currentIndex);
            }
        } catch (OutOfMemoryError ignore) {
        } catch (Exception ignore) {
        }
        return bitmap;
    }

    public Bitmap undo() {
        if (!canUndo()) {
            return null;
        }
        currentIndex--;
        return cache.get(currentIndex);
    }

    public Bitmap redo() {
        if (!canRedo()) {
            return null;
        }
        currentIndex++;
        return cache.get(currentIndex);
    }

    public void clear() {
        if (cache != null) {
            cache.clear();
            currentIndex = -1;
            count = 0;
            limitIndex = -1;
            limitReached = false;
        }
    }

    public int getIndex() {
        return currentIndex;
    }

    public void setLimit() {
        limitIndex = currentIndex;
        limitReached = false;
    }

    public boolean isLimitReached() {
        return limitReached;
    }
}
