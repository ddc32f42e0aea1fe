/*
 * Drives the chat home screen: a horizontal strip of new matches, a vertical list of ongoing
 * chats, and a random-dating banner that chatAdapter renders from the status it is given. Friend
 * data comes from a paged server request into SessionManager's cache. loadChatList sorts the
 * cache, loadLocalMatches splits it into matchUsers (isNew == 0) and chatUsers, and
 * refreshChatViews re-sorts both lists and pushes them to the adapters. Push messages reach
 * onFireBaseMessage through a listener that onPageShow registers, and they move or update users in
 * place. Dating state lives in datingStatus and datingTtl, with one-second countdown ticks on
 * handler and polling through fetchDatingStatus.
 */
package com.cydelor.challenge.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityLauncher;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.manager.PreferenceStore;
import com.cydelor.challenge.manager.SessionManager;
import com.cydelor.challenge.manager.UnreadCountLoader;
import com.cydelor.challenge.push.im.ImChatManager;
import com.cydelor.challenge.push.im.ImMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.PushCenter;
import com.cydelor.challenge.push.pushCore.PushNotificationIds;
import com.cydelor.challenge.server.ApiClient;
import com.cydelor.challenge.server.ChatApi;
import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.ProfileManager;
import com.cydelor.challenge.utils.Analytics;
import com.cydelor.challenge.utils.AppConfig;
import com.cydelor.challenge.utils.DialogUtils;
import com.cydelor.challenge.utils.LoadingDialogs;
import com.cydelor.challenge.utils.WrapContentLinearLayoutManager;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.challenge.vote.EnterDatingResponse;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.utils.ActivityUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.CollectionUtil;
import com.cydelor.common.utils.DensityUtils;
import com.cydelor.common.utils.LogUtil;
import android.text.TextUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideLoader;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that owns both user lists and the dating banner state. handleActivityResult consumes
 * request codes 1, 3, 5 and 4103 and returns false for any other code, so the caller can handle
 * those itself.
 */
public class ChatListFragment extends BaseFragment {
    /**
     * Match strip, bound in initViews to matchAdapter over matchUsers with a horizontal layout.
     */
    @Nullable
    private RecyclerView compareRecycler;
    /**
     * Chat list, bound to chatAdapter over chatUsers; the same adapter also receives the dating
     * status, entry visibility and countdown, so banner updates go through this view.
     */
    @Nullable
    private RecyclerView chatRecycler;
    /**
     * Empty-state container; refreshChatViews shows it only when chatUsers is empty and picks its
     * image and text from the state of matchUsers.
     */
    @Nullable
    private View emptyView;

    @Nullable
    private ImageView emptyImage;
    @Nullable
    private TextView emptyText;

    /**
     * Empty-state button; its click asks the host through backClickListener with openMyLike false.
     */
    @Nullable
    private TextView findFriendsText;

    @Nullable
    private MatchListAdapter matchAdapter;

    /**
     * Created in onCreate; runs countdownRunnable and the five-second friend-list retry, and
     * onDestroyView cancels only the countdown on it.
     */
    @Nullable
    private Handler handler;

    @Nullable
    private ChatListAdapter chatAdapter;

    /**
     * Session user read once in onCreate; fetchActivityStatus, refreshUnreadCount, loadFriendList
     * and loadLocalMatches return early while it is null.
     */
    @Nullable
    private UserInfo currentUser;

    /**
     * Backing list of the match strip. When it is empty, refreshChatViews adds a placeholder whose
     * uid is "-1", so a size of 1 with that uid means there are no real matches; several methods
     * test for exactly that shape.
     */
    private List<MatchUser> matchUsers = new ArrayList<>();
    /**
     * Backing list of the chat list; users leave matchUsers and are prepended here by
     * moveToChatList once a chat starts.
     */
    private List<MatchUser> chatUsers = new ArrayList<>();

    private BackClickListener backClickListener;

    /**
     * Remaining seconds of the current dating session, -1 until a ttl arrives; countdownRunnable
     * subtracts one per one-second tick, so a value of 5 reaches 0 after about five seconds.
     */
    private long datingTtl = -1;
    /**
     * Built lazily by startCountdown and reused, so that removeCallbacks can cancel the earlier
     * post; onDestroyView clears it so the next startCountdown builds a new one.
     */
    @Nullable
    private Runnable countdownRunnable = null;
    /**
     * Dating state as last applied by onDatingStatusReceived, resetDatingState or setDatingIdle;
     * it starts at 2, the same value setDatingIdle assigns. Status 0 makes onDatingStatusReceived
     * poll every second, and status 2 or 3 lets a returning result retry a join.
     */
    private int datingStatus = 2;
    public boolean guidanceShown = false;

    /**
     * Inflated in onCreateView; initViews reads every child view from it, so it must be set before
     * initViews runs.
     */
    @Nullable
    public View rootView;

    /**
     * Set from the activity status (true when the server value is above 0); refreshDatingEntry
     * hides the banner only when this is false and datingStatus is not 0.
     */
    public boolean datingEntryVisible = true;

    /**
     * Built by initImListener, registered by every onPageShow and removed by unregisterPush.
     */
    @Nullable
    private ImMessageListener imListener;

    /**
     * Last user with status 0 found by loadLocalMatches, which resets it to null at the start of
     * each pass; handleNewMatch shows the match dialog and starts the countdown for it.
     */
    private MatchUser pendingNewMatch;

    /**
     * Set when a returning result retries a join; the next onPageShow skips one friend-list load
     * and clears the flag.
     */
    private boolean skipNextRefresh;

    /**
     * Wall-clock milliseconds of the last activity-status request, used by the throttle in
     * fetchActivityStatus.
     */
    private long lastStatusFetchTime = 0;


    /**
     * Only captures the session user and the handler; all views and listeners are created later in
     * onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentUser = SessionManager.getInstance().getUserInfo();
        handler = new Handler();
    }

    /**
     * Inflates the layout and calls initViews, which also starts the first chat-list load and
     * activity-status request, so the views exist before any callback from those requests touches
     * them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_chat_list, container, false);

        initViews();
        return rootView;
    }

    /**
     * Binds the views and adapters, then installs the listeners; the adapters must exist before
     * initListeners because it attaches callbacks to them.
     */
    protected void initViews() {
        compareRecycler = rootView.findViewById(R.id.rlv_compare_list);
        chatRecycler = rootView.findViewById(R.id.rlv_chat_list);

        emptyView = rootView.findViewById(R.id.rl_background_no_data);
        emptyImage = rootView.findViewById(R.id.iv_empty_tips_placeholder);
        emptyText = rootView.findViewById(R.id.tv_no_data_notify);

        findFriendsText = rootView.findViewById(R.id.tv_empty_tips_find_friends);
        matchAdapter = new MatchListAdapter(getActivity(), matchUsers);

        // WrapContentLinearLayoutManager is used as a LinearLayoutManager, so the orientation is
        // set on it the same way for both lists.
        LinearLayoutManager llMatch = new WrapContentLinearLayoutManager(getContext());
        llMatch.setOrientation(LinearLayoutManager.HORIZONTAL);
        compareRecycler.setLayoutManager(llMatch);
        compareRecycler.setItemAnimator(new DefaultItemAnimator());
        compareRecycler.setAdapter(matchAdapter);

        chatAdapter = new ChatListAdapter(chatUsers);
        LinearLayoutManager llChat = new WrapContentLinearLayoutManager(getContext());
        llChat.setOrientation(LinearLayoutManager.VERTICAL);
        chatRecycler.setLayoutManager(llChat);
        chatRecycler.setAdapter(chatAdapter);
        initListeners();
        // The dating entry starts disabled; onDatingStatusReceived or refreshDatingEntry enables
        // it once the server reports a state.
        setDatingEnterEnabled(false);
        // true makes loadLocalMatches replace matchUsers wholesale instead of merging, because
        // there is nothing on screen yet to merge into.
        loadChatList(true);
        fetchActivityStatus();
    }

    /**
     * Wires every user action: empty-state button, match and chat taps, long presses, banner
     * actions and the end of the banner animation. The join and cancel requests go out only when
     * the banner animation finishes, not when the button is tapped.
     */
    private void initListeners() {
        findFriendsText.setOnClickListener(v -> {
            Analytics.sendEvent("chat_list_empty_tips_btn_click");
            if (backClickListener != null) {
                backClickListener.onBackClick(false);
            }
        });

        // Position -1 comes from the like-count cell and position 0 may be the "-1" placeholder;
        // onMatchClicked tells these apart.
        matchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int resId) {
                Analytics.sendEvent("social_messagelistpage_newmatch_click");

                onMatchClicked(position);
            }
        });

        chatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int resId) {
                Analytics.sendEvent("social_messagelistpage_chat_click");
                Analytics.sendEvent("chat_home_list_user_click", "from", "chat");

                onChatClicked(position);
            }
        });

        // Dating users get no popup, so they cannot be pinned or cancelled from here.
        chatAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onClick(int position, float x, float y) {
                if (chatUsers.get(position).isDatingUser()) {
                    return;
                }
                Analytics.sendEvent("chat_home_list_user_click", "from", "long_click");
                showMatchPopup(position, x, y);
            }
        });

        // Banner action types: 0 starts the join flow, 1 asks to confirm cancelling the random
        // match, and 2 opens the explanation page.
        chatAdapter.setOnActionListener(new ChatListAdapter.ChatActionListener() {
            @Override
            public void onAction(View v, int type) {
                switch (type) {
                    case 0:
                        onJoinNowClick();
                        break;
                    case 1:
                        confirmCancelRandomMatch();
                        break;
                    case 2:
                        openWinkPage();
                        break;
                    default:
                        break;
                }
            }
        });

        // Type 0 ends the join animation started by onJoinNowClick and sends enterActivity with
        // the device language; any other type ends the cancel animation started by
        // confirmCancelRandomMatch and calls cancelRandomMatch.
        chatAdapter.setOnAnimationListener(new ChatListAdapter.ChatAnimationListener() {
            @Override
            public void onAnimationEnd(int type) {
                if (type == 0) {
                    LogUtil.debug("netWork", "onStartAnim end");
                    Locale locale = getResources().getConfiguration().locale;

                    ApiClient.getApi().enterActivity(SessionManager.getV2Url("/snsRandomApi/enterActivity"),
                            locale.getLanguage(), currentUser.uid).enqueue(
                            new ApiCallback<BaseResponseModel<EnterDatingResponse>>() {

                                @Override
                                protected void onSuccess(BaseResponseModel<EnterDatingResponse> model) {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    // ifJoin true hands off to fetchDatingStatus, which polls
                                    // until a session starts; false puts the banner back to idle
                                    // and closes the loading dialog.
                                    if (model.data.ifJoin) {
                                        fetchDatingStatus();
                                    } else {
                                        LoadingDialogs.dismissLoading(getActivity());
                                        setDatingIdle();
                                    }
                                }

                                @Override
                                protected void onFailure(int code, String msg) {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    LoadingDialogs.dismissLoading(getActivity());
                                    setDatingIdle();
                                }

                                @Override
                                protected void onError(BaseResponseModel<EnterDatingResponse> model) {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    // Code 1004 resets the banner, marks the profile for update
                                    // and opens HeadImageEditActivity with request code 4103;
                                    // handleActivityResult retries the join when that activity
                                    // returns OK. Code 301 is the token-invalid path used
                                    // throughout: a toast, then redirectToLogin.
                                    if (model.code == 1004) {
                                        setDatingIdle();
                                        ProfileManager.getInstance().setNeedUpdate(true);
                                        PreferenceStore.putFlag(getActivity(), "user_profile_update");

                                        Intent intent = new Intent(getActivity(), HeadImageEditActivity.class);
                                        startActivityForResult(intent, 4103);
                                    } else if (model.code == 301) {
                                        Toast.makeText(getActivity(), DensityUtils.getString(getActivity(),
                                                R.string.text_token_invalid),
                                                Toast.LENGTH_SHORT).show();
                                        redirectToLogin();
                                    }
                                }
                            });
                } else {
                    LogUtil.debug("netWork", "onCancelAnim end");

                    cancelRandomMatch();
                }
            }
        });
        initImListener();
    }

    /**
     * Listens to every push (receiveAll true) under the chat uid "-1"; only push messages are
     * handled, and direct chat messages and status updates are ignored.
     */
    private void initImListener() {
        imListener = new ImMessageListener() {
            @Override
            public void onPushMessage(FireBaseMessage msg) {
                onFireBaseMessage(msg);
            }

            @Override
            public String getChatUid() {
                return "-1";
            }

            @Override
            public void onMessageStatus(int state, ChatMessageModel msg) { }

            @Override
            public void onMessage(ChatMessageModel msg) { }

            @Override
            public boolean receiveAll() {
                return true;
            }
        };
    }

    /**
     * Routes a push by kind. A chat message either moves its sender from the match strip into the
     * chat list or rewrites that user's preview. Dating and type 3 pushes reload the friend list,
     * and a type 5 push refreshes the unread count only while the page is visible. Returns early
     * when the fragment has no live activity.
     */
    public void onFireBaseMessage(FireBaseMessage firebaseMessage) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ChatMessageModel msg = PushCenter.toChatMessage(getActivity(), firebaseMessage);

        if (firebaseMessage.isChatMessage()) {
            // The converted message is tagged type 5 before moveToChatList turns it into the
            // user's preview.
            msg.type = 5;

            // A sender still in the match strip has now chatted, so the user is moved into the
            // chat list with this message as the preview; the early return skips the header
            // refresh because refreshChatViews already does it.
            for (int i = 0; i < matchUsers.size(); i++) {
                MatchUser user = matchUsers.get(i);

                if (user.uid.equals(msg.fromUid)) {
                    moveToChatList(i, msg);
                    return;
                }
            }

            // A sender already in the chat list keeps the same object with only the preview
            // overwritten and marked unread (isRead 0); refreshChatViews re-sorts, so the new
            // createTime can lift the row.
            for (int i = 0; i < chatUsers.size(); i++) {
                MatchUser user = chatUsers.get(i);
                if (user.uid.equals(msg.fromUid)) {
                    user.recentMsg.fuid = msg.fromUid;
                    user.recentMsg.tuid = msg.toUid;
                    user.recentMsg.createTime = msg.sendTime;
                    user.recentMsg.msg = msg.body;
                    user.recentMsg.msgType = msg.msgType;
                    user.recentMsg.isRead = 0;
                    refreshChatViews();
                    return;
                }
            }
        } else if (firebaseMessage.isDatingMessage()) {
            loadFriendList();
        } else if (firebaseMessage.type == 3) {
            loadFriendList();
        } else if (firebaseMessage.type == 5 && pageVisible) {
            refreshUnreadCount();
        }

        // Reached for non-chat pushes and for chat pushes whose sender is in neither list.
        chatAdapter.setChatHeaderInfo(SessionManager.getInstance().getChatHeaderInfo());
    }

    /**
     * Moves the match at index into the front of chatUsers. isNew is set to the message send time,
     * or to the current time in seconds when msg is null (for example, 1234567000 ms gives
     * 1234567). A non-zero isNew is what makes loadLocalMatches treat the user as a chat from then
     * on. Status 5, which loadLocalMatches gives newly merged matches, becomes 4. refreshChatViews
     * then re-sorts, so the prepend is only where the user starts.
     */
    private void moveToChatList(int index, ChatMessageModel msg) {
        MatchUser user = matchUsers.get(index);

        matchUsers.remove(index);

        user.recentMsg = new MatchUser.LastMessage();

        if (msg != null) {
            user.isNew = msg.sendTime;
            user.recentMsg = MatchUser.getRecentMsgFromChatMessage(msg);
        } else {
            user.isNew = System.currentTimeMillis() / 1000;
        }

        if (user.status == 5) {
            user.status = 4;
        }

        // The preview's direction is always written as from the other user to the current user,
        // replacing whatever getRecentMsgFromChatMessage put there.
        user.recentMsg.fuid = user.uid;
        user.recentMsg.tuid = currentUser.uid;

        chatUsers.add(0, user);

        refreshChatViews();
    }

    /**
     * Asks the server whether the dating activity is on and hands the answer to
     * refreshDatingEntry. On error or failure, the banner is still refreshed from the previous
     * datingEntryVisible value, which starts as true.
     */
    private void fetchActivityStatus() {
        if (currentUser == null) {
            return;
        }

        // throttle to at most one request per second
        if (System.currentTimeMillis() - lastStatusFetchTime < 1000) {
            return;
        }

        // Stamped before sending, so calls at 0 ms and 600 ms send one request and a call at 1200
        // ms sends a second one, even if the first has not answered yet.
        lastStatusFetchTime = System.currentTimeMillis();

        ApiClient.getApi().getActivityStatus(currentUser.uid, SessionManager.getV2Url("/snsRandomApi/activityStatusV2")).enqueue(new ApiCallback<BaseResponseModel<Integer>>() {
            @Override
            protected void onSuccess(BaseResponseModel<Integer> model) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Any value above 0 shows the entry; the raw value is also stored in preferences.
                datingEntryVisible = model.data > 0;
                PreferenceStore.saveActivityStatus(getActivity(), model.data);
                refreshDatingEntry();
            }

            @Override
            protected void onError(BaseResponseModel<Integer> model) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (model.code == 301) {
                    Toast.makeText(getActivity(), DensityUtils.getString(getActivity(), R.string.text_token_invalid),
                            Toast.LENGTH_SHORT).show();
                    redirectToLogin();
                } else {
                    refreshDatingEntry();
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                refreshDatingEntry();
            }
        });
    }

    /**
     * Reads the cached users from SessionManager and sorts them newest createTime first before the
     * split. For example, createTime 100 against 200 compares as 200 - 100 = 100, which puts the
     * user with 200 first. checkNewMatch is passed through to choose between replacing and merging
     * the match strip.
     */
    private void loadChatList(boolean checkNewMatch) {
        SessionManager.getInstance().loadUsers(new SessionManager.UserListListener() {
            @Override
            public void onLoaded(@Nullable List<MatchUser> users) {
                if (!CollectionUtil.isEmpty(users)) {
                    Collections.sort(users, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareUsers((MatchUser) o1, (MatchUser) o2);
                        }

                        public int compareUsers(MatchUser a, MatchUser b) {
                            return (int) (b.createTime - a.createTime);
                        }
                    });
                }
                loadLocalMatches(users, checkNewMatch);
            }
        });
    }

    /**
     * Consumes results for the request codes this fragment starts. Code 1 reloads friends and
     * likes on OK. Code 3 comes back from ChatActivity and syncs that user's state into the lists.
     * Codes 5 (explanation page) and 4103 (head-image editor) retry the join while idle. Returns
     * false when the fragment is not added or the code is not one of these.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return false;
        }

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                loadFriendList();

                refreshUnreadCount();
            }
            return true;
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    // The extra "type" equal to 2 removes the user from both lists and from the
                    // cache, whichever list holds the user.
                    int code = bundle.getInt("type");
                    MatchUser user = (MatchUser)bundle.getSerializable("data");

                    // A user already in the chat list keeps the existing object; only sendType and
                    // a non-null preview are copied over, and just that row is redrawn.
                    int index = indexOfUid(chatUsers, user.uid);
                    if (index >= 0) {
                        MatchUser oldUser = chatUsers.get(index);
                        oldUser.sendType = user.sendType;
                        if (user.recentMsg != null) {
                            oldUser.recentMsg = user.recentMsg;
                        }

                        chatUsers.set(index, oldUser);

                        chatAdapter.refreshItem(index);
                        if (code == 2) {
                            removeUserLocally(user);
                        }
                    } else {
                        // The user was still a match; if the user is in neither list, the result
                        // is consumed and nothing changes.
                        int matchIndex = indexOfUid(matchUsers, user.uid);
                        if (matchIndex < 0) {
                            return true;
                        }

                        // Rebuilds a message from the returned preview so moveToChatList can
                        // recreate it. The type ends as 2 when the current user sent it and 6
                        // otherwise, whatever the constructor argument was. With no preview,
                        // lastMsg stays null and moveToChatList stamps isNew with the current
                        // time.
                        ChatMessageModel lastMsg = null;
                        if (user.recentMsg != null) {
                            if (user.recentMsg.fuid.equals(currentUser.uid)) {
                                lastMsg = new ChatMessageModel(2);
                            } else {
                                lastMsg = new ChatMessageModel(1);
                            }
                            lastMsg.body = user.recentMsg.msg;

                            lastMsg.body = user.recentMsg.msg;
                            lastMsg.fromUid = user.recentMsg.fuid;
                            lastMsg.msgType = user.recentMsg.msgType;
                            lastMsg.sendTime = user.recentMsg.createTime;
                            lastMsg.toUid = user.recentMsg.tuid;

                            if (lastMsg.fromUid.equals(currentUser.uid)) {
                                lastMsg.type = 2;
                            } else {
                                lastMsg.type = 6;
                            }
                        }
                        if (code == 2) {
                            removeUserLocally(user);
                        } else {
                            moveToChatList(matchIndex, lastMsg);
                        }
                    }
                } else {
                    // With no extras, the lists are rebuilt from the cache in merge mode
                    // (checkNewMatch false).
                    loadChatList(false);
                }

                // Marking the page visible again lets scheduleStatusPoll and the new-match
                // guidance run.
                pageVisible = true;
                return true;
            }
        }
        if (requestCode == 5) {
            // Only an idle banner (status 2 or 3) retries the join; skipNextRefresh stops the next
            // onPageShow from also reloading the friend list.
            if (resultCode == Activity.RESULT_OK && (datingStatus == 2 || datingStatus == 3)) {
                skipNextRefresh = true;
                onJoinNowClick();
            }

            pageVisible = true;
            return true;
        }
        if (requestCode == 4103) {
            if (resultCode == Activity.RESULT_OK && (datingStatus == 2 || datingStatus == 3)) {
                skipNextRefresh = true;
                onJoinNowClick();
            }

            pageVisible = true;
            return true;
        }

        return false;
    }

    /**
     * Removes two of the app's notifications, entries 1 and 3 of
     * PushNotificationIds.NOTIFICATION_IDS, unless AppConfig reports a chat screen open; it runs
     * on every refreshChatViews.
     */
    public void cancelNotifications() {
        if (getActivity() == null || getActivity().isFinishing() || AppConfig.getInstance().isInChat()) {
            return;
        }

        NotificationManager notManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notManager == null) {
            return;
        }
        notManager.cancel(PushNotificationIds.NOTIFICATION_IDS[1]);
        notManager.cancel(PushNotificationIds.NOTIFICATION_IDS[3]);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the host when the page appears: refreshes likes, reloads friends unless a join
     * retry asked to skip once, and registers the push listener again, because openChat
     * unregisters it.
     */
    public void onPageShow() {
        refreshUnreadCount();
        if (!skipNextRefresh) {
            loadFriendList();
        } else {
            skipNextRefresh = false;
        }

        if (imListener == null) {
            initImListener();
        }

        PushCenter.register(imListener);
    }

    public void unregisterPush() {
        PushCenter.unregister(imListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    private PopupWindow popupWindow;

    /**
     * Shows a popup at the long-press coordinates, drawn over chatRecycler, with a cancel-match
     * option and a pin option. The pin label depends on whether isTop is 1. Both click handlers
     * dismiss the popupWindow field, which is assigned below before either click can happen.
     * Dismissing redraws the pressed row.
     */
    private void showMatchPopup(int pos, float x, float y) {
        MatchUser user = chatUsers.get(pos);
        if (user == null) {
            return;
        }
        View view = DensityUtils.inflate(getActivity(), R.layout.layout_dialog_cancle_match);
        TextView cancelText = view.findViewById(R.id.tv_cancel_match);
        TextView topperText = view.findViewById(R.id.tv_topper);
        if (user.isTop == 1) {
            topperText.setText(DensityUtils.getString(getActivity(),R.string.text_dialog_cancel_topper));
        } else {
            topperText.setText(DensityUtils.getString(getActivity(), R.string.text_dialog_topper));
        }
        cancelText.setOnClickListener(view1 -> {
            cancelMatchWithReason(pos);
            popupWindow.dismiss();
        });
        topperText.setOnClickListener(view12 -> {
            toggleTopMatch(user.uid);
            popupWindow.dismiss();
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setContentView(view);

        popupWindow.setBackgroundDrawable(DensityUtils.getDrawable(getContext(), R.drawable.backgroud_gray_corner));
        popupWindow.setOutsideTouchable(true);

        // x and y come from the long-press callback and are cast to whole pixels for the popup
        // origin.
        popupWindow.showAtLocation(chatRecycler, Gravity.TOP | Gravity.START, (int)x, (int)y);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chatAdapter.refreshItem(pos);
            }
        });
    }

    /**
     * Shows the reason dialog; on selection, the reason index is logged, the cancel request is
     * sent with the reason title, and the user at pos is removed locally right away without
     * waiting for the server.
     */
    private void cancelMatchWithReason(int pos) {
        DialogUtils.showCancelReasonDialog(getActivity(), new DialogUtils.ReasonSelectListener() {
            @Override
            public void onReasonSelected(int index, String title) {
                Analytics.sendEvent("chat_cancel_match_reason", "option_id", String.valueOf(index));
                String uid = chatUsers.get(pos).uid;
                cancelMatch(uid, title);
                removeUserLocally(chatUsers.get(pos));
            }
        });
    }

    /**
     * Pins or unpins a chat. The request value comes from the SessionManager copy (isTop 1 sends
     * 0, otherwise 1), and the local toggle at the end applies the change at once. On error or
     * failure, the change is toggled back and a retry dialog is offered; the OK button re-enters
     * this method, which applies the change again. Success needs no work because the local state
     * already matches.
     */
    private void toggleTopMatch(String uid) {
        MatchUser user = SessionManager.getInstance().getUser(uid);
        if(user == null) {
            return;
        }
        ChatApi chatApi = ApiClient.getApi();
        int isNew = user.isTop == 1 ? 0 : 1;
        chatApi.setTopper(isNew, user.uid, SessionManager.getInstance().getUserInfo().uid,
                SessionManager.getInstance().getV2Url("/chatApi/topper"))
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> model) {
                    }

                    @Override
                    protected void onError(BaseResponseModel<String> model) {
                        // A non-301 error is handled like a network failure: revert, redraw and
                        // offer a retry.
                        if (model.code == 301) {
                            Toast.makeText(getActivity(), DensityUtils.getString(getActivity(),
                                    R.string.text_token_invalid),
                                    Toast.LENGTH_SHORT).show();
                            redirectToLogin();
                        } else {
                            toggleTop(uid);
                            refreshChatViews();
                            DialogUtils.showConfirmDialog(getActivity(), DensityUtils.getString(
                                    getActivity(), R.string.toast_network_error_and_retry),
                                    DensityUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                    DensityUtils.getString(getActivity(), R.string.text_ok),
                                    (dialog, which) -> {
                                    },
                                    (dialog, which) -> toggleTopMatch(uid));
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        toggleTop(uid);
                        refreshChatViews();
                        DialogUtils.showConfirmDialog(getActivity(), DensityUtils.getString(
                                getActivity(), R.string.toast_network_error_and_retry),
                                DensityUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                DensityUtils.getString(getActivity(), R.string.text_ok),
                                (dialog, which) -> {
                                },
                                (dialog, which) -> toggleTopMatch(uid));
                    }
                });
        // Runs right after the request is queued, so the list shows the new pin state before the
        // server answers.
        toggleTop(uid);
        refreshChatViews();
    }

    /**
     * Sends the cancellation; success also drops the user from SessionManager's cache. Any other
     * outcome except 301 shows a retry dialog whose OK button resends the same uid and title.
     */
    private void cancelMatch(String uid, final String title) {
        ApiClient.getApi().cancelMatch(uid, SessionManager.getInstance().getUserInfo().uid, title,
                SessionManager.getV2Url("/chatApi/cancelMatch")).enqueue(
                new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> model) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        SessionManager.getInstance().removeUser(uid);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        DialogUtils.showConfirmDialog(getActivity(), DensityUtils.getString(
                                getActivity(), R.string.toast_network_error_and_retry),
                                DensityUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                DensityUtils.getString(getActivity(), R.string.text_ok),
                                (dialog, which) -> {},
                                (dialog, which) -> cancelMatch(uid, title));
                    }

                    @Override
                    protected void onError(BaseResponseModel<String> model) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (model.code == 301) {
                            Toast.makeText(getActivity(), DensityUtils.getString(getActivity(),
                                    R.string.text_token_invalid),
                                    Toast.LENGTH_SHORT).show();
                            redirectToLogin();
                        } else {
                            DialogUtils.showConfirmDialog(getActivity(), DensityUtils.getString(
                                    getActivity(), R.string.toast_network_error_and_retry),
                                    DensityUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                    DensityUtils.getString(getActivity(), R.string.text_ok),
                                    (dialog, which) -> {},
                                    (dialog, which) -> cancelMatch(uid, title));
                        }
                    }
                });
    }

    /**
     * Loads the like count, skipping while a loading dialog is up. Negative counts are ignored.
     * The value is stored in SessionManager and read back from there for the match strip, so both
     * show the same number.
     */
    public void refreshUnreadCount() {
        if (LoadingDialogs.isShowing(getContext()) || currentUser == null) {
            return;
        }
        UnreadCountLoader.load(getActivity(), currentUser.uid, new UnreadCountLoader.UnreadCallback() {
            @Override
            public void onCount(long count) {
                if (count < 0) {
                    return;
                }
                SessionManager.getInstance().setLikeCount(count);
                matchAdapter.setLikeCount(SessionManager.getInstance().getLikeCount());
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * A negative stored timestamp means the friend-list baseline was never set; it is initialised
     * and the load is tried again after five seconds. Each retry schedules another one while the
     * value stays negative.
     */
    public void loadFriendList() {
        if (currentUser == null || getActivity() == null) {
            return;
        }
        long timeStamp = PreferenceStore.getFriendListTimestamp(getActivity());
        if (timeStamp < 0) {
            SessionManager.initFriendTimestamp(getActivity());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFriendList();
                }
            }, 5000);
            return;
        }

        requestFriendList(timeStamp);
    }

    /**
     * Requests one page of friends changed since timeStamp. Every page saves its users, updates
     * the cache and applies its dating status. The timestamp is persisted only after the last
     * page, so a chain cut short starts again from the older stamp, and the chat list is rebuilt
     * only then.
     */
    private void requestFriendList(long timeStamp) {
        ApiClient.getApi().getFriendList(1, SessionManager.getInstance().getUserInfo().uid, timeStamp,
                SessionManager.getV2Url("/chatApi/friendListV2")).enqueue(
                new ApiCallback<BaseResponseModel<FriendListResult>>() {
            @Override
            protected void onSuccess(BaseResponseModel<FriendListResult> model) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (!CollectionUtil.isEmpty(model.data.friendList)) {
                    LogUtil.debug("FriendList", "===============server===========");

                    for (MatchUser user : model.data.friendList) {
                        SessionManager.saveFriend(getActivity(), user);
                        SessionManager.getInstance().updateUser(user);

                        LogUtil.debug("FriendList", user.logUser());
                    }
                }
                // Applied on every page, so a dating state change is seen without waiting for the
                // last page.
                onDatingStatusReceived(model.data.userStatus);

                // flag 1: more pages follow from the returned time stamp
                if (model.data.flag == 1) {
                    requestFriendList(model.data.timeStamp);
                } else {
                    PreferenceStore.saveFriendListTimestamp(getActivity(), model.data.timeStamp);
                    loadChatList(false);
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A failure only closes the loading dialog; the stored timestamp is unchanged, so
                // the next load asks for the same range again.
                LoadingDialogs.dismissLoading(getActivity());
            }

            @Override
            protected void onError(BaseResponseModel<FriendListResult> model) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                LoadingDialogs.dismissLoading(getActivity());
                if (model.code == 301) {
                    Toast.makeText(getActivity(), DensityUtils.getString(getActivity(),
                            R.string.text_token_invalid),
                            Toast.LENGTH_SHORT).show();
                    redirectToLogin();
                }
            }
        });
    }

    /**
     * Handles the match found by loadLocalMatches. The match dialog appears once per uid because
     * the preference flag is set before the dialog opens, and a match message is added to the IM
     * store at the same time. The dating time is then checked and the countdown started when a ttl
     * is known. With no pending match, chatAdapter.clearNewMatch runs instead.
     */
    private void handleNewMatch() {
        if (pendingNewMatch != null) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!PreferenceStore.isMatchDialogShown(getActivity(), pendingNewMatch.uid)) {
                ImChatManager.addMatchMessage(getContext(), pendingNewMatch, currentUser.uid);

                PreferenceStore.setMatchDialogShown(getActivity(), pendingNewMatch.uid);
                Analytics.sendEvent("social_homepage_match_dialog_pv", "type", String.valueOf(1));

                DialogUtils.showMatchDialog(getActivity(),
                        pendingNewMatch.headImg,
                        currentUser.getHeadImageUrl(0),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Analytics.sendEvent("social_homepage_pair_send_click", "type", String.valueOf(1));
                                // pendingNewMatch is read when the button is pressed; if a later
                                // load has reset it to null, openChat returns without doing
                                // anything.
                                openChat(pendingNewMatch, false);
                            }

                            @Override
                            public void onCancel() { }
                        }
                );
            }

            // Runs even when the dialog was already shown for this uid.
            LoadingDialogs.checkDatingTime(pendingNewMatch.createTime, datingTtl);

            if (datingTtl > 0) {
                startCountdown();
            }
        } else {
            chatAdapter.clearNewMatch();
        }
    }

    /**
     * Clears the just-added marks on every match, redraws the strip, then clears the cached flags
     * in SessionManager.
     */
    public void clearNewMarks() {
        if (!CollectionUtil.isEmpty(matchUsers)) {
            for (MatchUser user : matchUsers) {
                user.hasJustBeenAdd = false;
            }

            if (matchAdapter != null) {
                matchAdapter.setData(matchUsers);
            }
        }

        SessionManager.getInstance().clearNewFlags();
    }

    /**
     * Rebuilds the screen from both lists. It picks the empty-state variant, adds the placeholder,
     * re-sorts, and sets the chat list at once. The match strip follows after 300 ms and the
     * guidance check after 500 ms. Those delayed posts use new Handlers rather than the handler
     * field, so onDestroyView does not cancel them; instead each one checks for a live activity.
     */
    public void refreshChatViews() {
        cancelNotifications();
        if (CollectionUtil.isEmpty(chatUsers)) {
            emptyView.setVisibility(View.VISIBLE);

            // No real matches gets the find-friends variant with its button shown and logged;
            // matches present but no chats gets the other image and text with the button hidden.
            if (CollectionUtil.isEmpty(matchUsers) || (matchUsers.size() == 1 && matchUsers.get(0).uid.equals("-1"))) {
                emptyImage.setImageResource(R.drawable.sc_chat_none_pic_find);
                emptyText.setText(R.string.sc_text_no_match_user);
                findFriendsText.setVisibility(View.VISIBLE);
                Analytics.sendEvent("chat_list_empty_tips_btn_show");
            } else {
                emptyImage.setImageResource(R.drawable.sc_chat_none_pic_match);
                emptyText.setText(R.string.text_no_chat_user);
                findFriendsText.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // placeholder entry with uid "-1" when there are no new matches
        if (CollectionUtil.isEmpty(matchUsers)) {
            MatchUser user = new MatchUser();
            user.uid = "-1";
            matchUsers.add(user);
        }

        // Sorting runs after the placeholder is added, but a placeholder only exists when it is
        // the single element, so its position never changes.
        sortLists();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                matchAdapter.setData(matchUsers);
            }
        }, 300);

        chatAdapter.setData(chatUsers);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showNewMatchGuidance();
            }
        }, 500);

        chatAdapter.setChatHeaderInfo(SessionManager.getInstance().getChatHeaderInfo());
    }

    /**
     * Runs the one-time new-match guidance when preferences allow it, the first match is real, and
     * the page is visible. Child 1 is used instead of child 0 when the adapter reports likes. The
     * guidance is marked shown before the holder type is checked, so a holder of a different type
     * still uses up the one-time guidance. The guide avatar is aligned to the avatar's on-screen
     * left edge and loaded at 100x100.
     */
    private void showNewMatchGuidance() {
        if (PreferenceStore.shouldShowNewMatchGuidance(getActivity())) {
            boolean hasNewMatch = !CollectionUtil.isEmpty(matchUsers) && !"-1".equals(matchUsers.get(0).uid);
            LogUtil.debug("dealNewMatchGuidance", "refreshView: hasNewMatch = " + hasNewMatch);
            if (hasNewMatch && getActivity() != null && pageVisible) {
                int position = matchAdapter.getLikeCount() > 0 ? 1 : 0;
                RecyclerView.LayoutManager layoutManager = compareRecycler.getLayoutManager();
                if (layoutManager == null || layoutManager.getChildAt(position) == null) {
                    return;
                }
                // The host activity is cast to MatchActivity, which supplies the guide views.
                MatchActivity activity = (MatchActivity) getActivity();
                activity.guideLayout.setVisibility(View.VISIBLE);
                PreferenceStore.setNewMatchGuidanceShown(getActivity());

                RecyclerView.ViewHolder viewHolder = compareRecycler.getChildViewHolder(layoutManager.getChildAt(position));
                if (viewHolder == null || !(viewHolder instanceof MatchListAdapter.MatchViewHolder)) {
                    return;
                }
                MatchListAdapter.MatchViewHolder holder = (MatchListAdapter.MatchViewHolder)viewHolder;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.guideAvatarContainer.getLayoutParams();
                Rect frame = new Rect();
                holder.avatarView.getGlobalVisibleRect(frame);
                layoutParams.leftMargin = frame.left;
                activity.guideAvatarContainer.setLayoutParams(layoutParams);
                activity.guideAvatarImage.setImageResource(R.drawable.placehold_image_150);
                GlideLoader.with(getActivity()).load(matchUsers.get(0).getHeadImageUrl())
                        .resize(BitmapServerUtil.Scale.C_100_100).listener(new GlideLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap resource, String path) {
                        ((MatchActivity) getActivity()).guideAvatarImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onFailed() {
                    }
                }).start();

                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) activity.guideArrowView.getLayoutParams();
                // The arrow's left edge is set to the avatar's left edge plus half the avatar's
                // width minus a third of the arrow's width: with left 40, avatar width 120 and
                // arrow width 30, it becomes 40 + 60 - 10 = 90.
                layoutParams1.leftMargin  = layoutParams.leftMargin + holder.avatarView.getWidth()/2 - activity.guideArrowView.getWidth() / 3;
                activity.guideArrowView.setLayoutParams(layoutParams1);
            }
        }
    }

    /**
     * Drops the user from the cache and then from whichever list holds the uid, checking chatUsers
     * first. It redraws only when the user was found; a null user or empty uid is ignored.
     */
    private synchronized void removeUserLocally(MatchUser user) {
        if (user == null || TextUtils.isEmpty(user.uid)) {
            return;
        }
        SessionManager.getInstance().removeUser(user.uid);
        int index = -1;
        for (int i = 0; i < chatUsers.size(); i++) {
            if (chatUsers.get(i).uid.equals(user.uid)) {
                index = i;

                break;
            }
        }

        if (index > -1) {
            chatUsers.remove(index);
            refreshChatViews();
            return;
        }

        for (int i = 0; i < matchUsers.size(); i++) {
            if (matchUsers.get(i).uid.equals(user.uid)) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            matchUsers.remove(index);

            refreshChatViews();
        }
    }

    /**
     * Position -1 is the like-count cell: it goes straight to the likes page once the tips have
     * been seen, otherwise it shows the tips dialog first. Position 0 holding the "-1" placeholder
     * asks the host to find more users. A real match opens the chat as a new match and moves into
     * the chat list at once, with isNew set to the current time.
     */
    private void onMatchClicked(int pos) {
        if (pos == -1) {
            Analytics.sendEvent("chat_home_list_user_click", "from", "like_number");
            if (PreferenceStore.isLikeTipsShown(getActivity())) {
                if (backClickListener != null) {
                    backClickListener.onBackClick(true);
                }
            } else {
                showLikeCountDialog();
            }
            return;
        }

        if (CollectionUtil.isEmpty(matchUsers)) {
            return;
        }

        if (pos == 0 && "-1".equals(matchUsers.get(0).uid)) {
            Analytics.sendEvent("chat_home_list_user_click", "from", "more");
            if (backClickListener != null) {
                backClickListener.onBackClick(false);
            }

            return;
        }
        Analytics.sendEvent("chat_home_list_user_click", "from", "match");

        if (pos >= 0 && pos < matchUsers.size()) {
            openChat(matchUsers.get(pos), true);

            moveToChatList(pos, null);
        }
    }

    /**
     * Marks the preview read locally before opening, so the row no longer shows as unread when the
     * list is redrawn.
     */
    private void onChatClicked(int pos) {
        if (pos >= 0 && pos < chatUsers.size()) {
            if (chatUsers.get(pos) != null && chatUsers.get(pos).recentMsg != null) {
                chatUsers.get(pos).recentMsg.isRead = 1;
            }
            openChat(chatUsers.get(pos), false);
        }
    }

    /**
     * Clears the user's cached unread count and starts ChatActivity with request code 3, which
     * handleActivityResult picks up. The remaining dating time is passed only for dating users
     * while a countdown is running. The push listener stays off until onPageShow registers it
     * again.
     */
    private void openChat(MatchUser user, boolean isNewMatch) {
        if (user == null) {
            return;
        }
        SessionManager.getInstance().clearUnread(user.uid);
        ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
        bundleInfo.userName = user.userName;
        bundleInfo.uid = user.uid;
        bundleInfo.isNew = isNewMatch;
        bundleInfo.status = user.status;
        bundleInfo.fIsDelete = user.fIsDelete;
        bundleInfo.headImage = user.getHeadImageUrl();
        bundleInfo.lastMessage = user.recentMsg;
        if (user.isDatingUser() && datingTtl > 0) {
            bundleInfo.lastTime = datingTtl;
        }

        ActivityLauncher.start(getActivity(), ChatActivity.class, bundleInfo, 3);
        unregisterPush();
    }

    /**
     * Marks the tips as seen before showing them, so later taps on the like count skip the dialog.
     * The format gets the count and a one-character string built from a code point. OK logs "ok"
     * and opens the likes page; a dismiss logs "user_cancel".
     */
    private void showLikeCountDialog() {
        long likeCount = SessionManager.getInstance().getLikeCount();
        PreferenceStore.setLikeTipsShown(getActivity(), true);
        String smile = new String(Character.toChars(0x1f618));
        DialogUtils.showTipsDialog(
                getActivity(), getString(R.string.sc_dialog_tips_title_xxlike_1),
                String.format(getString(R.string.sc_dialog_tips_content_xxlike_1), likeCount, smile),
                R.drawable.sc_tips_dialog_like_me_reality,
                null, getString(R.string.sc_dialog_tips_button_xxlike_got_it), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> valueMap = new HashMap<>();
                        valueMap.put("value", "ok");
                        Analytics.sendEvent("chat_tips_like_number_pv", valueMap);
                        if (backClickListener != null) {
                            backClickListener.onBackClick(true);
                        }
                    }
                },
                 new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                         Map<String, String> valueMap = new HashMap<>();
                         valueMap.put("value", "user_cancel");
                         Analytics.sendEvent("chat_tips_like_number_pv", valueMap);
                     }
                }
        );
    }

    /**
     * Every 301 token-invalid path goes through this call, with request value 101.
     */
    private void redirectToLogin() {
        Analytics.toLogin(getActivity(), 101);
    }

    /**
     * Splits the sorted users into new matches (isNew == 0) and chats, skipping empty uids, and
     * records the last status-0 user as pendingNewMatch. The match strip is replaced on the first
     * load, when only the placeholder is shown, or when the list did not grow. Otherwise the first
     * (new size - old size) entries are treated as arrivals, flagged, given status 5 and passed to
     * matchAdapter.addData. Example: 3 shown and 5 loaded means the first 2, the newest by
     * createTime, are added.
     */
    private void loadLocalMatches(final List<MatchUser> serviceUsers, final boolean checkNewMatch) {
        if (currentUser == null) {
            return;
        }
        ImChatManager.loadRecentMessages(currentUser.uid, serviceUsers, new ImChatManager.ImLoadCallback() {
            @Override
            public void onLoaded(List<ChatMessageModel> msgList) {
                final List<MatchUser> newMatchList = new ArrayList<>();
                final List<MatchUser> chatList = new ArrayList<>();

                pendingNewMatch = null;
                LogUtil.debug("FriendList", "===============local===========");

                for (MatchUser serviceUser : serviceUsers) {
                    LogUtil.debug("FriendList", serviceUser.logUser());

                    if (TextUtils.isEmpty(serviceUser.uid)) {
                        continue;
                    }
                    if (serviceUser.isNew == 0) {
                        newMatchList.add(serviceUser);
                    } else {
                        chatList.add(serviceUser);
                    }

                    if (serviceUser.status == 0) {
                        pendingNewMatch = serviceUser;
                    }
                }

                handleNewMatch();

                // The lists are cleared and refilled under their own locks so a concurrent reader
                // sees either the old or the new contents.
                synchronized (chatUsers) {
                    chatUsers.clear();
                    chatUsers.addAll(chatList);
                }

                synchronized (matchUsers) {
                    boolean noMatch = matchUsers.size() == 1 && "-1".equals(matchUsers.get(0).uid);

                    if (checkNewMatch || noMatch || matchUsers.size() >= newMatchList.size()) {
                        matchUsers.clear();
                        matchUsers.addAll(newMatchList);
                    } else {
                        List<MatchUser> merged = newMatchList.subList(0, newMatchList.size() - matchUsers.size());

                        for (int i = 0; i < merged.size(); i++) {
                            MatchUser user = merged.get(i);
                            user.hasJustBeenAdd = true;
                            user.isNew = 0;
                            user.status = 5;
                        }

                        matchAdapter.addData(merged);
                        compareRecycler.scrollToPosition(0);
                    }
                }

                // Re-sorts both lists and redraws, which also schedules the guidance check.
                refreshChatViews();
            }
        });
    }

    /**
     * Match strip: newest createTime first. Chat list: live dating users first, then pinned chats
     * (isTop 1) ordered by pin time in isNew, then the rest by last message time, falling back to
     * createTime for dating users and to isNew otherwise. A createTime of Long.MIN_VALUE counts as
     * no message. Example: a with a message at 500 and b with none and isNew 700 gives 700 - 500 =
     * 200, so b comes first.
     */
    private void sortLists() {
        Collections.sort(matchUsers, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((MatchUser) o1, (MatchUser) o2);
            }

            public int compareUsers(MatchUser a, MatchUser b) {
                return (int) (b.createTime - a.createTime);
            }
        });

        Collections.sort(chatUsers, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((MatchUser) o1, (MatchUser) o2);
            }

            public int compareUsers(MatchUser a, MatchUser b) {
                if (a.isDatingLiveUser() && !b.isDatingLiveUser()) {
                    return -1;
                }
                if (b.isDatingLiveUser() && !a.isDatingLiveUser()) {
                    return 1;
                }
                if (a.isDatingLiveUser() && b.isDatingLiveUser()) {
                    return 0;
                }

                if (a.isTop == b.isTop) {
                    if (a.isTop == 1) {
                        return (int) (b.isNew - a.isNew);
                    } else {
                        long timeA;
                        if (a.recentMsg != null && a.recentMsg.createTime != Long.MIN_VALUE) {
                            timeA = a.recentMsg.createTime;
                        } else if (a.isDatingUser()) {
                            timeA = a.createTime;
                        } else {
                            timeA = a.isNew;
                        }

                        Long timeB;
                        if (b.recentMsg != null && b.recentMsg.createTime != Long.MIN_VALUE) {
                            timeB = b.recentMsg.createTime;
                        } else if (b.isDatingUser()) {
                            timeB = b.createTime;
                        } else {
                            timeB = b.isNew;
                        }
                        return (int) (timeB - timeA);
                    }
                }
                return b.isTop - a.isTop;
            }
        });
    }

    /**
     * Flips the pin for the uid and stamps isNew with the current time in seconds, which is the
     * key pinned chats sort by. Pinning inserts at the top, or just below a leading dating user,
     * and scrolls up. Unpinning appends to the end and lets the next sort place it. The cache is
     * updated so the next toggleTopMatch sends the opposite value.
     */
    private synchronized void toggleTop(String uid) {
        int index = indexOfUid(chatUsers, uid);
        if (index < 0) {
            return;
        }

        MatchUser user = chatUsers.get(index);
        chatUsers.remove(user);

        if (user.isTop == 1) {
            user.isTop = 0;
            user.isNew = System.currentTimeMillis() / 1000;

            chatUsers.add(user);
        } else {
            user.isTop = 1;
            user.isNew = System.currentTimeMillis() / 1000;
            if (!CollectionUtil.isEmpty(chatUsers) && chatUsers.get(0).isDatingUser()) {
                chatUsers.add(1, user);
            } else {
                chatUsers.add(0, user);
            }

            chatRecycler.scrollToPosition(0);
        }

        SessionManager.getInstance().updateUser(user);
    }

    /**
     * Returns the first index whose uid equals the given uid, or -1 when none matches or the list
     * is empty.
     */
    private int indexOfUid(List<MatchUser> whoUsers, String uid) {
        if (CollectionUtil.isEmpty(whoUsers)) {
            return -1;
        }

        for (int i = 0; i < whoUsers.size(); i++) {
            if (uid.equals(whoUsers.get(i).uid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Polls the random-match status. A changed status triggers loadFriendList, whose response
     * carries the status into onDatingStatusReceived; this method never assigns datingStatus
     * itself. Status 0 polls again in one second, status 1 starts the countdown with the returned
     * ttl, and failures retry after 15 seconds.
     */
    public void fetchDatingStatus() {
        if (getActivity() != null && !ActivityUtils.isActive(getActivity())) {
            return;
        }
        ApiClient.getApi().getMatchStatus(SessionManager.getV2Url("/snsRandomApi/matchStatus"),
                currentUser.uid).enqueue(
                new ApiCallback<BaseResponseModel<DatingStatusResponse>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<DatingStatusResponse> model) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (datingStatus != model.data.status) {
                            loadFriendList();
                        }

                        if (model.data.status == 0) {
                            scheduleStatusPoll(1000L);
                        } else if (model.data.status == 1) {
                            datingTtl = model.data.ttl;

                            startCountdown();
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        scheduleStatusPoll(15000L);
                    }

                    @Override
                    protected void onError(BaseResponseModel<DatingStatusResponse> model) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (model.code == 301) {
                            Toast.makeText(getActivity(), DensityUtils.getString(getActivity(),
                                    R.string.text_token_invalid),
                                    Toast.LENGTH_SHORT).show();
                            redirectToLogin();
                        } else {
                            scheduleStatusPoll(15000L);
                        }
                    }
                });
    }

    /**
     * Applies a status delivered with the friend list. A positive ttl restarts the countdown, a
     * changed status redraws the banner, status 0 keeps polling every second, and the entry is
     * always re-enabled.
     */
    public void onDatingStatusReceived(DatingStatusResponse statusResponse) {
        if (statusResponse.ttl > 0) {
            datingTtl = statusResponse.ttl;

            startCountdown();
        }

        if (datingStatus != statusResponse.status) {
            datingStatus = statusResponse.status;

            refreshDatingBanner();
        }

        if (datingStatus == 0) {
            scheduleStatusPoll(1000L);
        }

        setDatingEnterEnabled(true);
    }

    /**
     * Polls only while the page is visible; the post goes through DensityUtils rather than
     * handler, so onDestroyView does not cancel it.
     */
    private void scheduleStatusPoll(long interval) {
        if (!pageVisible) {
            return;
        }

        DensityUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchDatingStatus();
            }
        }, interval);
    }

    /**
     * Passes the status to the banner and logs it as entry state "0" for 2 or 3, "2" for 1 and "1"
     * for 0; other values are passed on without being logged.
     */
    private void refreshDatingBanner() {
        LogUtil.debug("network", "refreshDatingBanner, status = " + datingStatus);

        chatAdapter.setDatingStatus(datingStatus);
        if (datingStatus == 2 || datingStatus == 3) {
            Analytics.sendEvent("random_match_entry_show", "state", "0");
        } else if (datingStatus == 1) {
            Analytics.sendEvent("random_match_entry_show", "state", "2");
        } else if (datingStatus == 0) {
            Analytics.sendEvent("random_match_entry_show", "state", "1");
        }
    }

    /**
     * Hides the banner only when the activity is off and no match is in progress (status 0).
     * Otherwise it shows the banner, scrolls it into view, redraws it and sets change animations
     * to zero duration so status updates don't flash.
     */
    private void refreshDatingEntry() {
        if (getActivity() == null) {
            return;
        }

        if (!datingEntryVisible && datingStatus != 0) {
            chatAdapter.setDatingEntryVisible(false);
        } else {
                chatRecycler.setItemAnimator(new DefaultItemAnimator());
                Analytics.sendEvent("social_date_banner_pv");
                chatAdapter.setDatingEntryVisible(true);

                chatRecycler.scrollToPosition(0);
                refreshDatingBanner();

                chatRecycler.getItemAnimator().setChangeDuration(0);
                setDatingEnterEnabled(true);
        }
    }

    private void setDatingEnterEnabled(boolean clickable) {
        LogUtil.debug("enableDatingEnterBtn", "refreshDatingBanner, clickable = " + clickable);

        chatAdapter.setDatingEnterEnabled(clickable);
    }

    /**
     * Asks for confirmation before cancelling. The second listener starts the cancel animation
     * (type 1) and disables the entry, and the animation's end sends cancelRandomMatch; the first
     * listener only logs.
     */
    private void confirmCancelRandomMatch() {
        Analytics.sendEvent("random_match_entry_click", "value", "cancel");
        Analytics.sendEvent("random_match_cancel_tips_show");
        DialogUtils.showChoiceDialog(getActivity(), getString(R.string.sc_dialog_winking_title_cancel),
                getString(R.string.sc_dialog_winking_content_are_you_sure),
                getString(R.string.sc_dialog_winking_button_no), getString(R.string.sc_dialog_winking_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendEvent("random_match_cancel_tips_click", "value", "yes");
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendEvent("random_match_cancel_tips_click", "value", "no");
                        chatAdapter.startDatingAnim(1);
                        setDatingEnterEnabled(false);
                    }
                }, null);
    }

    /**
     * Cancels the random match. Success polls the status again; failure and error put the banner
     * back in state 0, close the loading dialog and re-enable the entry.
     */
    private void cancelRandomMatch() {
        ApiClient.getApi().cancelActivity(SessionManager.getV2Url("/snsRandomApi/cancelActivity"),
                currentUser.uid).enqueue(
                new ApiCallback<BaseResponseModel<Boolean>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Boolean> model) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        fetchDatingStatus();
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        resetDatingState();
                        LoadingDialogs.dismissLoading(getActivity());
                    }

                    @Override
                    protected void onError(BaseResponseModel<Boolean> model) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        resetDatingState();
                        LoadingDialogs.dismissLoading(getActivity());
                        if (model.code == 301) {
                            Toast.makeText(getActivity(), DensityUtils.getString(getActivity(),
                                    R.string.text_token_invalid),
                                    Toast.LENGTH_SHORT).show();
                            redirectToLogin();
                        }
                    }
                });
    }

    /**
     * Sets the banner to state 0 and re-enables the entry.
     */
    private void resetDatingState() {
        datingStatus = 0;
        refreshDatingBanner();
        setDatingEnterEnabled(true);
    }

    /**
     * Starts or restarts the countdown. Any pending tick is removed before the new one-second
     * post, so repeated calls never speed up the rate. Each tick subtracts one and pushes the
     * value to the adapter. Above 0 it reschedules itself; at exactly 0 it refreshes the status
     * and friends; below 0 it stops. Example: ttl 3 ticks to 2 and 1, then the tick to 0 does the
     * refresh.
     */
    private void startCountdown() {
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    datingTtl--;
                    chatAdapter.updateCountdown(datingTtl);
                    if (datingTtl > 0) {
                        chatAdapter.setRemainingTime(datingTtl);

                        DensityUtils.removeCallbacks(countdownRunnable);
                        if (countdownRunnable != null) {
                            handler.postDelayed(countdownRunnable, 1000L);
                        }
                    } else if (datingTtl == 0) {
                        fetchDatingStatus();
                        loadFriendList();
                    }
                }
            };
        }

        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 1000L);
    }

    /**
     * Runs the gates before joining. An incomplete profile gets a dialog that leads to the right
     * editor. On first use, the rules dialog is shown; confirming re-enters this method and
     * cancelling opens the explanation page. The rules are marked shown as soon as showRulesDialog
     * returns. Only after both gates does the join animation start and the entry get disabled; the
     * request goes out when the animation ends.
     */
    private void onJoinNowClick() {
        Analytics.sendEvent("random_match_entry_click", "value", "join now");
        if (SessionManager.getInstance().needCompleteProfile(getContext())) {
            String smile = new String(Character.toChars(0x1f60a));
            DialogUtils.showImageTipsDialog(getContext(), getString(
                    R.string.sc_dialog_tips_title_basic_info_1),
                    String.format(DensityUtils.getString(getContext(), R.string.sc_dialog_tips_content_basic_info_1), smile),
                    R.drawable.sc_image_tips_avator,
                    DensityUtils.getString(getContext(), R.string.sc_dialog_tips_button_basic_cancel),
                    DensityUtils.getString(getContext(), R.string.sc_dialog_tips_button_basic_info_update_info),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            Map<String, String> valueMap = new HashMap<>();
                            // Profile is reloaded and then checked in order: no gender opens the
                            // gender and birthday editor; a valid head image leads to the birthday
                            // editor when birthday is required and missing, otherwise to the full
                            // profile editor; anything else opens the head-image editor. Only the
                            // full editor starts without a request code.
                            ProfileManager.getInstance().reload();
                            if (!ProfileManager.getInstance().hasGender()) {
                                intent = new Intent(getContext(), GenderAndBirthdayEditActivity.class);
                                startActivityForResult(intent, 2);
                                valueMap.put("complete_profile_type", "complete_profile_gender");
                            } else if (ProfileManager.getInstance().hasHeadImage() &&
                                    !ProfileManager.getInstance().isHeadImageInvalid()) {
                                if (PreferenceStore.isBirthdayRequired(getContext()) && !ProfileManager.getInstance().hasBirthday()) {
                                    intent = new Intent(getContext(), GenderAndBirthdayEditActivity.class);
                                    startActivityForResult(intent, 2);
                                    valueMap.put("complete_profile_type", "complete_profile_birthday");
                                } else {
                                    intent = new Intent(getContext(), ProfileEditActivity.class);
                                    startActivity(intent);
                                    valueMap.put("complete_profile_type", "complete_profile_all");
                                }
                            } else {
                                intent = new Intent(getContext(), HeadImageEditActivity.class);
                                startActivityForResult(intent, 2);
                                valueMap.put("complete_profile_type", "complete_profile_avatar");
                            }

                            Analytics.sendEvent("event_id_complete_profile_start", valueMap);
                        }
                    }
            );
            return;
        }
        if (PreferenceStore.shouldShowRulesTips(getActivity())) {
            Analytics.sendEvent("random_match_rules_tips_show");
            DialogUtils.showRulesDialog(getActivity(), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Analytics.sendEvent("random_match_rules_tips_click", "value", "join now");
                    onJoinNowClick();
                }

                @Override
                public void onCancel() {
                    Analytics.sendEvent("random_match_rules_tips_click", "value", "cancel");
                    openWinkPage();
                }
            });
            PreferenceStore.setRulesTipsShown(getActivity());
            return;
        } else {
            chatAdapter.startDatingAnim(0);
            setDatingEnterEnabled(false);
        }
    }

    /**
     * Sets the banner to state 2, the state in which a join may be retried, and re-enables the
     * entry.
     */
    private void setDatingIdle() {
        datingStatus = 2;
        refreshDatingBanner();
        setDatingEnterEnabled(true);
    }

    /**
     * Opens the explanation page with the device language, ignoring rapid repeat taps. It starts
     * with request code 5 so handleActivityResult can retry a join, and sets pageVisible to false,
     * which stops status polling until the result comes back.
     */
    private void openWinkPage() {
        if (ClickUtils.isFastClick()) {
            return;
        }

        WebViewActivity.ActivityBundleInfo bundleInfo = new WebViewActivity.ActivityBundleInfo();
        bundleInfo.url = "http://social.example/activity/sweetChatv1.8/index.html";
        bundleInfo.title = "What's Wink";
        bundleInfo.paramMap = new HashMap<>();
        Locale locale = getResources().getConfiguration().locale;
        bundleInfo.paramMap.put("lang", locale.getLanguage());

        ActivityLauncher.start(getActivity(), WebViewActivity.class, bundleInfo, 5);

        pageVisible = false;
    }

    public void setBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /**
     * Stops the countdown and drops the runnable so ticks cannot reach a destroyed view; other
     * delayed posts rely on their own activity checks.
     */
    @Override
    public void onDestroyView() {
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
        }
        super.onDestroyView();
    }

    /**
     * openMyLike is true on the like-count paths and false on the find-friends and placeholder
     * paths.
     */
    public interface BackClickListener {
        void onBackClick(boolean openMyLike);
    }
}
