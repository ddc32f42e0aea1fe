/*
 * Tests the signed-in user's profile screen and its editors against a ChallengeServer seeded with
 * u1, whose description, like count and two gallery images exist only on the server. signIn stores
 * a local account with just uid, token and name, so every other value on screen must come from
 * loading the profile. Edits are saved through ProfileEditActivity or
 * GenderAndBirthdayEditActivity and then checked with server.get. waitFor runs the main looper
 * until background requests finish.
 */
package com.cydelor.challenge.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserProfileActivityTest {
    private ChallengeServer server;

    @Before
    public void setUp() throws Exception {
        server = new ChallengeServer();
        System.setProperty("challenge.server", server.getHost());
        server.addUser("u1", "tok", "Anna", "Likes hiking", 7,
                Arrays.asList(server.getHost() + "/a.png", server.getHost() + "/b.png"));
    }

    @After
    public void tearDown() {
        System.clearProperty("challenge.server");
        server.stop();
    }

    /** The signed-in account on the device, as the sign-in (a stand-in, not rebuilt) leaves it. */
    private static void signIn(String token) {
        UserInfo account = new UserInfo();
        account.uid = "u1";
        account.token = token;
        account.userName = "Anna";
        UserManager.getInstance().updateMyAccount(account);
    }

    /**
     * Polls up to 1250 times with 20 ms real sleeps and runs only the main-looper tasks already
     * due; unlike the chat tests, it never advances the simulated clock.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileLoadsFromTheServerAndIsEditedThere() throws Exception {
        signIn("tok");
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class)).setup().get();
        // The local account has no description, so seeing Likes hiking proves the server's profile
        // was applied; the like count and both gallery views come from that same load.
        waitFor(() -> text(profile, R.id.tv_description).equals("Likes hiking"));
        assertEquals("7", text(profile, R.id.tv_like_num));
        assertEquals(2, ((LinearLayout) profile.findViewById(R.id.ll_gallery)).getChildCount());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_default_head_image).getVisibility());
        // the one-time hint covers the screen; back hides it first
        assertEquals(View.VISIBLE, profile.findViewById(R.id.inc_edit_anim).getVisibility());
        // While the hint is shown, back only hides it and the activity stays open.
        profile.onBackPressed();
        assertEquals(View.GONE, profile.findViewById(R.id.inc_edit_anim).getVisibility());

        profile.findViewById(R.id.iv_edit).performClick();
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ProfileEditActivity.class.getName(), editIntent.getComponent().getClassName());
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, editIntent).setup().get();
        assertEquals("Anna", ((EditText) edit.findViewById(R.id.et_user_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_user_name)).setText("Bella");
        // The editor finishes only after the save completes, so waitFor polls isFinishing before
        // the result code and the server's stored name are checked.
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Bella", server.get("u1", "userName"));

        // The result carries no data, yet the profile shows Bella, and the account holds the
        // server's two gallery entries that signIn never set.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("Bella", text(profile, R.id.tv_user_name));
        assertEquals(2, UserManager.getInstance().getMyAccount().galleryList.size());
    }

    @Test
    public void anExpiredTokenKeepsTheProfileFromBeingEdited() throws Exception {
        // The token old does not match the server's tok, so loading the profile ends in the
        // token-invalid toast.
        signIn("old");
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class)).setup().get();
        String expired = profile.getString(R.string.text_token_invalid);
        waitFor(() -> expired.equals(ShadowToast.getTextOfLatestToast()));

        profile.findViewById(R.id.iv_edit).performClick();
        // After the failed load, the edit button opens nothing and shows a server-error toast,
        // while the name from the local account stays.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
        assertEquals(profile.getString(R.string.profile_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Anna", text(profile, R.id.tv_user_name));
    }

    @Test
    public void withNoAccountOnTheDeviceTheProfileClosesInsteadOfCrashing() {
        // No signIn runs in this test, and the feature flag is marked used beforehand; the
        // activity is expected to finish during setup.
        ChallengeConfig.setFeatureUsed(RuntimeEnvironment.getApplication(), "user_profile_update");
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class)).setup().get();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void savingOnlyTheGenderKeepsTheSavedBirthday() throws Exception {
        UserInfo account = new UserInfo();
        account.uid = "u1";
        account.token = "tok";
        account.birthday = 631152000L; // 1990-01-01
        // Only the birthday is set locally; the form changes just the gender, and the saved
        // birthday must reach the server unchanged.
        UserManager.getInstance().updateMyAccount(account);
        GenderAndBirthdayEditActivity edit = Robolectric.buildActivity(GenderAndBirthdayEditActivity.class).setup().get();
        ((RadioGroup) edit.findViewById(R.id.rg_gender)).check(R.id.rb_female);
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(631152000L, server.get("u1", "birthday"));
    }
}
