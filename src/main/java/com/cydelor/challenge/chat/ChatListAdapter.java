/*
 * Maps adapter positions to the users list through offset(): while datingEntryVisible is set,
 * position 0 is the banner and each chat row sits one place further down, so every conversion
 * between list index and position adds or subtracts offset(). The banner's state fields are
 * changed by setters that redraw only position 0, and bindBanner reads them each time it binds.
 * Taps, long presses with their touch point, banner actions and animation ends go to four
 * listeners that the caller sets.
 */
package com.cydelor.challenge.chat;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

/**
 * The chat list, led by the random-dating banner while it is shown. The banner draws the dating
 * state (2 or 3 idle: "join now", action 0; 0 matching: "cancel", action 1; 1 in a session with its
 * countdown), the explanation link (action 2) and the unread chats; a join or cancel plays the
 * banner's animation first. Rows report their index in the list.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_CHAT = 1;
    /** The caller's list itself. */
    private final List<MatchUser> users;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private ChatActionListener actionListener;
    private ChatAnimationListener animationListener;
    /**
     * Adds or removes the banner row, so changing it shifts every chat position.
     */
    private boolean datingEntryVisible;
    /**
     * The join or cancel button is enabled only while this is set and the status is not 1.
     */
    private boolean datingEnterEnabled;
    /**
     * Starts at 2, which the banner draws as idle with "join now".
     */
    private int datingStatus = 2;
    /**
     * -1 means no countdown; bindBanner shows one only above 0.
     */
    private long countdown = -1;
    /**
     * Dating rows show the time left only above 0; -1 means none.
     */
    private long remainingTime = -1;
    private int unreadChats;
    /**
     * The action view of the banner bound last, kept for startDatingAnim; its holder may since
     * have been detached.
     */
    private View bannerAction;

    public interface ChatActionListener {
        void onAction(View v, int type);
    }

    public interface ChatAnimationListener {
        void onAnimationEnd(int type);
    }

    public ChatListAdapter(List<MatchUser> users) {
        this.users = users;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final TextView state = itemView.findViewById(R.id.tv_banner_state);
        final TextView action = itemView.findViewById(R.id.tv_banner_action);
        final TextView wink = itemView.findViewById(R.id.tv_banner_wink);
        final TextView unread = itemView.findViewById(R.id.tv_banner_unread);

        BannerHolder(View view) {
            super(view);
        }
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final ImageView avatar = itemView.findViewById(R.id.iv_avatar);
        final TextView name = itemView.findViewById(R.id.tv_name);
        final TextView lastMessage = itemView.findViewById(R.id.tv_last_msg);
        final TextView badge = itemView.findViewById(R.id.tv_badge);

        ChatHolder(View view) {
            super(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnActionListener(ChatActionListener listener) {
        actionListener = listener;
    }

    public void setOnAnimationListener(ChatAnimationListener listener) {
        animationListener = listener;
    }

    public void setData(List<MatchUser> data) {
        // Skipping the copy when the caller passes the list already held matters: clear() would
        // empty that same list before addAll copied from it, leaving no rows.
        if (data != users) {
            users.clear();
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void refreshItem(int index) {
        // A list index becomes a position by adding offset(), e.g. index 0 is position 1 while the
        // banner shows.
        notifyItemChanged(index + offset());
    }

    public void setChatHeaderInfo(int unreadChats) {
        this.unreadChats = unreadChats;
        notifyBanner();
    }

    public void setDatingEntryVisible(boolean visible) {
        // Nothing happens when the value is unchanged; a change refreshes everything because each
        // chat row moves by one.
        if (datingEntryVisible != visible) {
            datingEntryVisible = visible;
            notifyDataSetChanged();
        }
    }

    public void setDatingStatus(int status) {
        datingStatus = status;
        notifyBanner();
    }

    public void setDatingEnterEnabled(boolean enabled) {
        datingEnterEnabled = enabled;
        notifyBanner();
    }

    /** The session's countdown on the banner (seconds; none at 0 or below). */
    public void updateCountdown(long seconds) {
        countdown = seconds;
        notifyBanner();
    }

    /** The time the dating partner's row shows as left. */
    public void setRemainingTime(long seconds) {
        remainingTime = seconds;
        // Only rows whose user is the dating partner are redrawn, each through refreshItem so the
        // banner offset is added.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).isDatingUser()) {
                refreshItem(i);
            }
        }
    }

    /** No new random-dating partner: the banner leaves its session countdown. */
    public void clearNewMatch() {
        countdown = -1;
        notifyBanner();
    }

    /** Fades the banner's button (0 join, 1 cancel) and reports the end to the animation listener. */
    public void startDatingAnim(int type) {
        Runnable end = () -> {
            if (animationListener != null) {
                animationListener.onAnimationEnd(type);
            }
        };
        // With no banner on screen the end action runs at once, so the listener still hears about
        // a join or cancel without the fade.
        if (bannerAction == null || !bannerAction.isAttachedToWindow()) {
            end.run();
            return;
        }
        // Fades to 30% over 300 ms, then restores full opacity before reporting the end, so the
        // button looks normal on its next bind.
        bannerAction.animate().alpha(0.3f).setDuration(300).withEndAction(() -> {
            bannerAction.setAlpha(1f);
            end.run();
        }).start();
    }

    private void notifyBanner() {
        // When the banner is hidden, position 0 is a chat row, so nothing is redrawn; the stored
        // value is used once the banner comes back.
        if (datingEntryVisible) {
            notifyItemChanged(0);
        }
    }

    private int offset() {
        return datingEntryVisible ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_BANNER : TYPE_CHAT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.item_challenge_banner, parent, false));
        }
        return new ChatHolder(inflater.inflate(R.layout.item_challenge_chat, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            bindBanner((BannerHolder) holder);
            return;
        }
        // Rows past the banner take their user by subtracting offset(), e.g. position 3 with the
        // banner shown is users.get(2).
        int index = position - offset();
        MatchUser user = users.get(index);
        ChatHolder chat = (ChatHolder) holder;
        chat.name.setText(user.userName);
        chat.lastMessage.setText(user.recentMsg == null ? "" : user.recentMsg.msg);
        Glide.with(chat.avatar).load(user.getHeadImageUrl()).placeholder(R.drawable.placehold_image_150).into(chat.avatar);
        boolean unread = user.recentMsg != null && user.recentMsg.isRead == 0;
        // The badge shows one thing, in this order: the dating partner's time left when above 0,
        // the top mark when isTop is 1, else a dot for an unread last message.
        if (user.isDatingUser() && remainingTime > 0) {
            chat.badge.setText(chat.badge.getContext().getString(R.string.sc_dating_time_left, remainingTime));
        } else if (user.isTop == 1) {
            chat.badge.setText(R.string.text_dialog_topper);
        } else {
            chat.badge.setText(unread ? "\u25CF" : "");
        }
        // A fresh array per bind holds the last press point, shared by the touch listener that
        // writes it and the long-click listener that reads it.
        float[] touch = new float[2];
        holder.itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touch[0] = event.getRawX();
                touch[1] = event.getRawY();
            }
            // Returning false leaves the event to the click and long-click handling below.
            return false;
        });
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is read when tapped, not when bound, so rows moved since binding
                // still report their current list index.
                clickListener.onClick(holder.getAdapterPosition() - offset(), v.getId());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onClick(holder.getAdapterPosition() - offset(), touch[0], touch[1]);
            }
            // Consuming the long press keeps a click from firing after it.
            return true;
        });
    }

    private void bindBanner(BannerHolder banner) {
        bannerAction = banner.action;
        if (datingStatus == 0) {
            banner.state.setText(R.string.sc_dating_state_matching);
            banner.action.setText(R.string.sc_dialog_winking_title_cancel);
        } else if (datingStatus == 1) {
            banner.state.setText(countdown > 0
                    ? banner.state.getContext().getString(R.string.sc_dating_time_left, countdown)
                    : banner.state.getContext().getString(R.string.sc_dating_state_in_session));
            banner.action.setText(R.string.sc_dating_state_in_session);
        } else {
            banner.state.setText(R.string.sc_dating_state_idle);
            banner.action.setText(R.string.sc_dialog_rules_join);
        }
        // In a session (status 1) the button is disabled whatever datingEnterEnabled says.
        banner.action.setEnabled(datingEnterEnabled && datingStatus != 1);
        banner.action.setOnClickListener(v -> {
            if (actionListener != null) {
                // The action type follows the status: matching (0) reports 1 to cancel, any other
                // status reports 0 to join.
                actionListener.onAction(v, datingStatus == 0 ? 1 : 0);
            }
        });
        banner.wink.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAction(v, 2);
            }
        });
        banner.unread.setText(unreadChats > 0
                ? banner.unread.getContext().getString(R.string.sc_unread_chats, unreadChats) : "");
    }

    @Override
    public int getItemCount() {
        // One more than the list while the banner shows.
        return offset() + users.size();
    }
}
