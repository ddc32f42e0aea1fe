/*
 * Runs the plugin's screens under Robolectric and checks where each one leads. The CPU scan and
 * the cooling animation move on to CpuResultActivity after timed delays, the memory result reads
 * differently on a second visit, and a result row and a notification tap both open MemoryActivity.
 * LockActivity shows its time and shortcuts, and its overlay form adds a window through the
 * WindowManager that must go away when it finishes. Time-driven steps advance the main looper's
 * clock instead of waiting in real time.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.plugin.celluardata.CelluardataResultActivity;
import com.plugin.cpu.CpuActivity;
import com.plugin.cpu.CpuAnimActivity;
import com.plugin.cpu.CpuResultActivity;
import com.plugin.lockscreen.notification.NotificationBroadcastReceiver;
import com.plugin.lockscreen.ui.LockActivity;
import com.plugin.memory.MemoryActivity;
import com.plugin.memory.MemoryResultActivity;
import com.plugin.pluginoutad.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {

    @Test
    public void scanScreenMovesOnToItsResult() {
        Activity scan = Robolectric.buildActivity(CpuActivity.class,
                new Intent().putExtra("Features_ID", "notify")).setup().get();
        // Five seconds of looper time cover the scan's delay before it starts its result screen
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(CpuResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notify", next.getStringExtra("Features_ID"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void coolingAnimationEndsOnTheResultAboveTheApp() {
        Activity anim = Robolectric.buildActivity(CpuAnimActivity.class).setup().get();
        // Four seconds of looper time let the animation finish and start its screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(anim.isFinishing());
        Intent top = shadowOf(anim).getNextStartedActivity();
        assertEquals(CpuResultActivity.class.getName(), top.getComponent().getClassName());
        // The two started intents are read back result screen first, then MainActivity.
        Intent below = shadowOf(anim).getNextStartedActivity();
        assertEquals("com.melnetor.main.MainActivity", below.getComponent().getClassName());
    }

    @Test
    public void memoryResultReportsCleaningThenPerfectConditionWithinThreeMinutes() {
        Activity first = Robolectric.buildActivity(MemoryResultActivity.class).setup().get();
        String cleaned = ((TextView) first.findViewById(R.id.result_txt_iv)).getText().toString();
        assertTrue(cleaned, cleaned.endsWith("MB cleaned"));
        // The second screen, built right after the first, is expected to show the
        // perfect-condition text instead of a cleaned amount.
        Activity second = Robolectric.buildActivity(MemoryResultActivity.class).setup().get();
        assertEquals(second.getString(R.string.str_phone_in_perfect_condition),
                ((TextView) second.findViewById(R.id.result_txt_iv)).getText().toString());
    }

    @Test
    public void resultRowOpensTheFeatureItsTextNames() {
        Activity result = Robolectric.buildActivity(CelluardataResultActivity.class).setup().get();
        ViewGroup rows = result.findViewById(R.id.ll_result_jump);
        String boost = result.getString(R.string.str_boost_and_optimize_your_phone_quikly);
        // Each row's first child is taken as its label. Only the row whose label matches the boost
        // text is clicked, and the casts fail if a row is laid out differently.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (boost.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                row.performClick();
            }
        }
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(MemoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationTapOpensTheFeatureScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with the package-prefixed click action and type 4097.
        // The screen it starts is then read from the application, since there is no activity here.
        new NotificationBroadcastReceiver().onReceive(app,
                new Intent(app.getPackageName() + ".NOTIFICATION_CLICK").putExtra("type", 4097));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemoryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockScreenShowsTimeAndShortcuts() {
        Context app = RuntimeEnvironment.getApplication();
        // launch starts LockActivity through the application context, so its intent is taken from
        // the application's queue and used to build the screen. The false flag is the non-overlay
        // form.
        LockActivity.launch(app, false, "lock_float_activity");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // Idles so work posted during setup has run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(lock.findViewById(R.id.ll_lock_plugins));
        assertTrue(((TextView) lock.findViewById(R.id.tv_lock_time)).getText().length() > 0);
        lock.finish();
    }

    @Test
    public void overlayLockLeavesTheScreenOnFinishAfterANormalLockStarted() {
        Context app = RuntimeEnvironment.getApplication();
        LockActivity.launch(app, true, "lock_float_activity");
        Activity overlay = Robolectric.buildActivity(LockActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View overlayLayout = null;
        // The overlay form adds its layout to the WindowManager rather than to the activity's
        // content, so it is found by id among the shadow window manager's views.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getId() == R.id.lock_context_rl) {
                overlayLayout = view;
            }
        }
        assertNotNull(overlayLayout);
        LockActivity.launch(app, false, "lock_float_activity");
        // A normal lock is started while the overlay is still up, and finishing the overlay
        // afterwards must still remove its window view.
        Activity normal = Robolectric.buildActivity(LockActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        overlay.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(overlayLayout));
        normal.finish();
    }
}
