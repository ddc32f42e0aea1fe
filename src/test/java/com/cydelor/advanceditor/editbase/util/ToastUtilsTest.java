/*
 * Shows one toast through ToastUtils and reads the latest toast's text from Robolectric's
 * ShadowToast.
 */
package com.cydelor.advanceditor.editbase.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The editor's toasts show their text as it is. */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void aToastShowsItsTextWithAPercentSignAsItIs() {
        // If this text went through String.format, the percent sign would be read as a format
        // specifier. "100% done" coming back unchanged shows it was passed as is.
        ToastUtils.showToast(RuntimeEnvironment.getApplication(), "100% done");
        assertEquals("100% done", ShadowToast.getTextOfLatestToast());
    }
}
