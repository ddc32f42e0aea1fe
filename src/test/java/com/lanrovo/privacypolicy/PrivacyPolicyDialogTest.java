/*
 * Robolectric tests for the privacy policy dialog builder. Each test builds a dialog on a real
 * Activity and then reads its views by id. The first test fires the clickable spans and both
 * buttons directly, recording every callback in one list so the test can check which listeners ran
 * and in what order. The second checks that registering the same keyword twice still lets build
 * produce a dialog.
 */
package com.lanrovo.privacypolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    @Test
    public void linksAreClickableInTextOrderAndButtonsReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // addLink registers policy, then terms, then cookies, while the link text mentions terms
        // before policy, so the expected click order shows whether spans follow the text or the
        // registration order.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog.Builder(activity)
                .setTitle("Privacy")
                .setContent("We keep your photos on the phone.")
                .setLinkContent("Read the Terms of Use and the Privacy Policy.")
                .addLink("Privacy Policy", v -> clicks.add("policy"))
                .addLink("Terms of Use", v -> clicks.add("terms"))
                .addLink("Cookies", v -> clicks.add("cookies"))
                .setBottomButtonText("Agree")
                .setBottomButtonClickListener(v -> clicks.add("agree"))
                .setCloseButtonClickListener(v -> clicks.add("close"))
                .build();
        dialog.show();

        assertEquals("Privacy", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView link = dialog.findViewById(R.id.tv_privacy_policy_link);
        Spanned text = (Spanned) link.getText();
        String s = text.toString();
        // the keyword missing from the text is dropped; the others are links, first one first
        for (ClickableSpan span : text.getSpans(0, s.length(), PrivacyClickableSpan.class)) {
            span.onClick(link);
        }
        // Expected order is terms then policy: in "Read the Terms of Use and the Privacy Policy."
        // the text "Terms of Use" starts at index 9 and "Privacy Policy" at index 30, which is the
        // reverse of the addLink order.
        assertEquals(List.of("terms", "policy"), clicks);
        // The first span returned must begin where "Terms of Use" begins (index 9), which ties
        // that span to its keyword's position in the text.
        assertEquals(s.indexOf("Terms of Use"), text.getSpanStart(text.getSpans(0, s.length(), PrivacyClickableSpan.class)[0]));

        // performClick runs each listener synchronously, so "agree" and then "close" are appended
        // in call order.
        dialog.findViewById(R.id.tv_bottom_button).performClick();
        dialog.findViewById(R.id.iv_close).performClick();
        assertEquals(List.of("terms", "policy", "agree", "close"), clicks);
        // Neither button click dismisses the dialog here; its listeners only record the click.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sameKeywordAddedTwiceStillBuildsTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog.Builder(activity)
                .setLinkContent("Read the Privacy Policy and the Terms.")
                .addLink("Privacy Policy", v -> { })
                .addLink("Privacy Policy", v -> { })
                .addLink("Terms", v -> { })
                .build();

        TextView link = dialog.findViewById(R.id.tv_privacy_policy_link);
        Spanned text = (Spanned) link.getText();
        // Three addLink calls are expected to give three spans, so the duplicated "Privacy Policy"
        // keyword still gets a span of its own.
        assertEquals(3, text.getSpans(0, text.length(), PrivacyClickableSpan.class).length);
    }
}
