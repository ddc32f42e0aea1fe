/*
 * Drives the match screen end to end against a ChallengeServer seeded for each test with the
 * account u1 and two friends, Cleo (f1) and Dan (f2). setUp seeds the server, publishes its host
 * under the challenge.server system property and stores a matching signed-in account in
 * UserManager. tearDown undoes both, so every test starts from the same data. Each test builds
 * MatchActivity, lets background work and the main looper catch up through waitFor, binds rows
 * with laidOut and reads them with rowText. Cleo ends up in the matches list and Dan in the chat
 * list. Row 0 of those lists is taken by a like-count cell and a dating banner respectively.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityLauncher;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeServer;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    /**
     * Recreated in setUp for every test; a test may stop it early to make later requests fail.
     */
    private ChallengeServer server;

    @Before
    public void setUp() throws Exception {
        server = new ChallengeServer();
        // Set before any activity is built so the screens reach this server, and cleared in
        // tearDown so it does not carry into other test classes.
        System.setProperty("challenge.server", server.getHost());
        server.addUser("u1", "tok", "Anna", "", 3, Collections.singletonList(server.getHost() + "/a.png"));
        // The numbers given to the two friends place them differently: Cleo lands in the matches
        // list and Dan in the chat list, as the first test checks.
        server.addFriend("u1", "f1", "Cleo", 0, 4, 200);
        server.addFriend("u1", "f2", "Dan", 150, 4, 100);
        // the signed-in account, as the sign-in (a stand-in, not rebuilt) leaves it
        UserInfo account = new UserInfo();
        account.uid = "u1";
        account.token = "tok";
        account.gender = 2;
        account.updateGalleryList(Collections.singletonList(server.getHost() + "/a.png"));
        // uid and token match the server's u1/tok, so requests for this account are accepted; with
        // gender 2 the dating banner joins directly, unlike the gender 0 case in the last test.
        UserManager.getInstance().updateMyAccount(account);
    }

    @After
    public void tearDown() {
        System.clearProperty("challenge.server");
        server.stop();
    }

    /**
     * Polls up to 1250 times. Each pass sleeps 20 ms of real time so worker threads progress, then
     * advances the main looper by 500 ms of simulated time so posted and delayed callbacks run,
     * which comes to about 25 s of real time at most. The final assertTrue turns a timeout into a
     * test failure instead of a silent pass.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * RecyclerView only creates and binds view holders during layout, so the list is measured and
     * laid out at an exact 1080×1920 before findViewHolderForAdapterPosition is used; call it
     * again after the adapter changes so new rows get bound.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The position must already be bound, otherwise findViewHolderForAdapterPosition returns null
     * and this throws.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsFromTheServerSplitIntoMatchesAndChatsAndAMatchOpensItsChat() throws Exception {
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView matches = activity.findViewById(R.id.rlv_compare_list);
        RecyclerView chats = activity.findViewById(R.id.rlv_chat_list);
        // like count cell + Cleo; dating banner + Dan
        waitFor(() -> matches.getAdapter().getItemCount() == 2 && chats.getAdapter().getItemCount() == 2);
        // Once both lists hold two items, the empty-state background is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_background_no_data).getVisibility());
        // Row 0 of the matches list shows the like count 3 given to u1 in setUp; laying out this
        // list here also binds row 1 for the next check.
        assertEquals("3", rowText(laidOut(activity, R.id.rlv_compare_list), 0, R.id.tv_like_count));
        assertEquals("Cleo", rowText(matches, 1, R.id.tv_name));
        assertEquals("Dan", rowText(laidOut(activity, R.id.rlv_chat_list), 1, R.id.tv_name));

        // a new match opens its chat and joins the chat list
        matches.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The match row starts ChatActivity for a result, and its bundle info names the clicked
        // friend; the chat list has already grown from 2 to 3 before any message is sent.
        Intent chatIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("f1", ((ChatActivity.ActivityBundleInfo) chatIntent
                .getSerializableExtra(ActivityLauncher.EXTRA_BUNDLE_INFO)).uid);
        assertEquals(3, chats.getAdapter().getItemCount());

        // The captured intent builds the real ChatActivity, so the sent message goes to the same
        // server.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("hello");
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> ((TextView) chat.findViewById(R.id.tv_last_msg)).getText().toString().equals("hello"));
        // The server keeps each message as an array whose index 2 is the body.
        assertEquals("hello", server.messages().get(0)[2]);
        // Back finishes the chat and sets its result intent, which is handed to MatchActivity
        // next.
        chat.onBackPressed();

        // Robolectric does not pass results between activities on its own, so the chat's result is
        // delivered by hand.
        shadowOf(activity).receiveResult(chatIntent, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = laidOut(activity, R.id.rlv_chat_list);
        boolean shown = false;
        // Starts at 1 because row 0 is the dating banner; the order of the other rows is not
        // asserted, only that some row shows Cleo with the sent text.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            shown |= rowText(list, i, R.id.tv_name).equals("Cleo") && rowText(list, i, R.id.tv_last_msg).equals("hello");
        }
        assertTrue(shown);
    }

    @Test
    public void aFailedPinIsTakenBackAndOffersARetry() throws Exception {
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rlv_chat_list);
        waitFor(() -> chats.getAdapter().getItemCount() == 2);
        // the server can't be reached: the pin is taken back
        server.stop();
        // Row 1 is Dan (f2); the long click opens a popup, and its pin entry is clicked next.
        laidOut(activity, R.id.rlv_chat_list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(R.id.tv_topper)).performClick();
        // The pin is applied at once, before any reply: isTop is already 1.
        assertEquals(1, com.cydelor.challenge.manager.SessionManager.getInstance().getUser("f2").isTop);
        // When the request to the stopped server fails, an alert appears and isTop is set back to
        // 0.
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, com.cydelor.challenge.manager.SessionManager.getInstance().getUser("f2").isTop);
    }

    @Test
    public void theRandomDatingIsJoinedAfterItsRulesAndCancelled() throws Exception {
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rlv_chat_list);
        waitFor(() -> chats.getAdapter().getItemCount() == 2);
        laidOut(activity, R.id.rlv_chat_list);
        // The banner's action button is not enabled right after the list fills, so the test waits
        // for it before reading or clicking it.
        waitFor(() -> chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_banner_action).isEnabled());
        assertEquals(activity.getString(R.string.sc_dialog_rules_join), rowText(chats, 0, R.id.tv_banner_action));

        // the first join shows the rules; joining there sends the user into the server's queue
        chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_banner_action).performClick();
        android.app.AlertDialog rules = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        rules.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Joining counts only when the server reports status 0 for u1 and the banner shows the
        // matching text; laidOut runs inside the condition so the row is rebound on every poll.
        waitFor(() -> server.datingStatus("u1") == 0
                && rowText(laidOut(activity, R.id.rlv_chat_list), 0, R.id.tv_banner_state)
                .equals(activity.getString(R.string.sc_dating_state_matching)));

        // the banner's button now cancels, after the user confirms
        chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_banner_action).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the cancel is confirmed, the server reports 2 for u1 and the banner shows the idle
        // text again.
        waitFor(() -> server.datingStatus("u1") == 2
                && rowText(laidOut(activity, R.id.rlv_chat_list), 0, R.id.tv_banner_state)
                .equals(activity.getString(R.string.sc_dating_state_idle)));
    }

    @Test
    public void aCommunityChatPushFromTheMessagingServiceReachesTheChatList() throws Exception {
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rlv_chat_list);
        waitFor(() -> chats.getAdapter().getItemCount() == 2);

        // Dan is already in the chat list, so the push updates his row instead of adding one.
        receiveChat("f2", "are you there?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = laidOut(activity, R.id.rlv_chat_list);
        assertEquals("are you there?", rowText(list, 1, R.id.tv_last_msg));
        // The banner's unread text is the string formatted with a count of 1 for this single push.
        assertEquals(activity.getString(R.string.sc_unread_chats, 1), rowText(list, 0, R.id.tv_banner_unread));
    }

    @Test
    public void aChatPushFromTheOnlyMatchMovesItIntoTheChatList() throws Exception {
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rlv_chat_list);
        waitFor(() -> chats.getAdapter().getItemCount() == 2);

        // Cleo is the only match; a message from her moves her into the chat list, which grows
        // from 2 to 3.
        receiveChat("f1", "hi Anna");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = laidOut(activity, R.id.rlv_chat_list);
        assertEquals(3, list.getAdapter().getItemCount());
        boolean moved = false;
        // Rows 1 and 2 are checked because row 0 is the banner.
        for (int i = 1; i < 3; i++) {
            moved |= rowText(list, i, R.id.tv_name).equals("Cleo") && rowText(list, i, R.id.tv_last_msg).equals("hi Anna");
        }
        assertTrue(moved);
    }

    @Test
    public void theDatingBannerIsHiddenWhileTheServerHasItOffAndAProfileWithoutGenderGoesToItsEditorFirst() throws Exception {
        // While the server's activity status is 0, the chat list has no banner row.
        server.setActivityStatus(0);
        MatchActivity off = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView offChats = off.findViewById(R.id.rlv_chat_list);
        android.content.SharedPreferences prefs = off.getSharedPreferences("challenge_prefs", android.content.Context.MODE_PRIVATE);
        // Waits until the status is stored in challenge_prefs as well as until the list fills, so
        // the count below reflects the server's answer.
        waitFor(() -> prefs.contains("activity_status") && offChats.getAdapter().getItemCount() > 0);
        // the server's answer came: Dan alone, no banner
        assertEquals(1, offChats.getAdapter().getItemCount());

        // Second part: the status goes back to 1, and the stored account's gender is cleared to 0
        // before a new MatchActivity is built.
        server.setActivityStatus(1);
        UserInfo account = UserManager.getInstance().getMyAccount();
        account.gender = 0;
        UserManager.getInstance().updateMyAccount(account);
        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        RecyclerView chats = activity.findViewById(R.id.rlv_chat_list);
        waitFor(() -> chats.getAdapter().getItemCount() == 2);
        laidOut(activity, R.id.rlv_chat_list);
        waitFor(() -> chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_banner_action).isEnabled());
        chats.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_banner_action).performClick();
        // the profile lacks its gender: the tips dialog leads to the gender editor, and nobody joins
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // u1 never joined, so the server still reports 2, the same value a cancel leaves.
        assertEquals(2, server.datingStatus("u1"));
    }

    /** A community chat message to u1, as the messaging service receives it. */
    private static void receiveChat(String fromUid, String body) {
        // Every field is a string, as in a data payload; toUid is the signed-in u1.
        android.os.Bundle push = new android.os.Bundle();
        push.putString("type", "1");
        push.putString("fromUid", fromUid);
        push.putString("toUid", "u1");
        push.putString("sendTime", "300");
        push.putString("body", body);
        // A fresh service is created for each push and onMessageReceived is called directly, so
        // the app's own push handling runs inside the test.
        Robolectric.buildService(com.melnetor.push.firebase.MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push));
    }
}
