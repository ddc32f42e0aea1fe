/*
 * Checks that ListenerFragment, added headless to a running activity's framework FragmentManager,
 * forwards the host's lifecycle to its LifecycleListener in order.
 */
package com.melnetor.guide.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerFragmentTest {

    @Test
    public void handsTheHostsLifecycleToItsListener() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Records callback names in the order they are called.
        List<String> heard = new ArrayList<>();
        ListenerFragment fragment = new ListenerFragment();
        fragment.setListener(new LifecycleListener() {
            @Override public void onStart() { heard.add("start"); }
            @Override public void onStop() { heard.add("stop"); }
            @Override public void onDestroy() { heard.add("destroy"); }
            @Override public void onDestroyView() { heard.add("destroyView"); }
        });
        // commitNow attaches the fragment synchronously to an already started host, which brings
        // the fragment up to the host's state, so its start is reported too.
        controller.get().getFragmentManager().beginTransaction().add(fragment, "guide").commitNow();

        // Stopping and destroying the host drives the fragment through stop, destroyView and
        // destroy; the listener has no pause method, so the pause records nothing.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "stop", "destroyView", "destroy"), heard);
    }
}
