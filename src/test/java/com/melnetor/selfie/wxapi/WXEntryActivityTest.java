/*
 * Checks that WXEntryActivity finishes as soon as it is launched with a "wx_err_code" extra,
 * whether or not a "wx_transaction" id comes with it. Launched without that extra, it stays open.
 */
package com.melnetor.selfie.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void closesOnWeChatsAnswerAndWaitsWithoutOne() {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_err_code", -2).putExtra("wx_transaction", "share1");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // With no error code at all, the screen does not close.
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void closesOnAnAnswerWithoutATransactionId() {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_err_code", 0);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }
}
