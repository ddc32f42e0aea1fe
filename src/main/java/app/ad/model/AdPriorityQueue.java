/*
 * Copy-on-write list of ads; each subclass decides how addAd places a new element.
 */
package app.ad.model;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdPriorityQueue<T> extends CopyOnWriteArrayList<T> {
    public static final String TAG = "CustomPriorityQueue";

    public abstract void addAd(T t);
}
