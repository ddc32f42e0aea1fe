/*
 * Checks that the application's activity tracking logs a counter under the activityCount tag: an
 * increment when ChatProActivity starts and a decrement when it stops. messages collects that
 * tag's lines from Robolectric's ShadowLog, trimmed, in logging order.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    private static List<String> messages(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Trimmed so padding around the message does not break equality.
            found.add(item.msg.trim());
        }
        return found;
    }

    @Test
    public void theApplicationTracksEachScreenFromStartToStop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatProActivity.class)
                .putExtra("url", "market://details?id=chat.example");
        ActivityController<ChatProActivity> screen = Robolectric.buildActivity(ChatProActivity.class, intent).setup();
        // After setup one screen is counted; the log is cumulative, so the later check expects
        // both lines.
        assertEquals(List.of("activityCount++ 1"), messages("activityCount"));
        // The decrement to 0 shows up once the screen is stopped.
        screen.pause().stop();
        assertEquals(List.of("activityCount++ 1", "activityCount-- 0"), messages("activityCount"));
    }
}
