package com.cydelor.facesegment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread shared by the segmentation views, so their mask jobs run one after another.
 */
public class SingleLineUtil {
    private static final SingleLineUtil INSTANCE = new SingleLineUtil();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public static SingleLineUtil getInstance() {
        return INSTANCE;
    }

    public ExecutorService getSingle() {
        return single;
    }
}
