/*
 * Callbacks that ListenerFragment invokes as it passes through start, stop, view destruction and
 * destruction.
 */
package com.melnetor.guide.lifecycle;

public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroy();

    void onDestroyView();

}
