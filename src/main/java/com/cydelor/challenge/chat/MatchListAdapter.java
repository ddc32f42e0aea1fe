/*
 * Maps positions to the users list through offset(): a positive likeCount puts the like cell at
 * position 0 and moves every match down by one. Changes to the list or the count redraw the whole
 * strip, and each cell's tap goes to one OnItemClickListener with a list index, or -1 for the like
 * cell.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

/**
 * The strip of new matches. While users like the signed-in one, a like-count cell leads the strip
 * and reports position -1; a match reports its index in the list; the placeholder (uid "-1") reads
 * "find more".
 */
public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LIKE = 0;
    private static final int TYPE_MATCH = 1;
    private final Context context;
    /** The caller's list itself: what is added here is added there. */
    private final List<MatchUser> users;
    /**
     * Besides the number shown, it decides whether the like cell exists: 0 or below hides it.
     */
    private long likeCount;
    private OnItemClickListener listener;

    public MatchListAdapter(Context context, List<MatchUser> users) {
        this.context = context;
        this.users = users;
    }

    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarView;
        final TextView nameView;

        MatchViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.iv_avatar);
            nameView = view.findViewById(R.id.tv_name);
        }
    }

    static class LikeViewHolder extends RecyclerView.ViewHolder {
        final TextView countView;

        LikeViewHolder(View view) {
            super(view);
            countView = view.findViewById(R.id.tv_like_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<MatchUser> data) {
        // The copy is skipped for the list already held, since clear() would empty it before
        // addAll read from it.
        if (data != users) {
            users.clear();
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Puts newly arrived matches at the front. */
    public void addData(List<MatchUser> data) {
        // Inserting at 0 keeps the order of the new batch and pushes older matches back; the
        // caller's list grows too.
        users.addAll(0, data);
        notifyDataSetChanged();
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
        // A full refresh, because the count crossing 0 adds or removes the like cell and shifts
        // every match.
        notifyDataSetChanged();
    }

    public long getLikeCount() {
        return likeCount;
    }

    private int offset() {
        return likeCount > 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_LIKE : TYPE_MATCH;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LIKE) {
            return new LikeViewHolder(inflater.inflate(R.layout.item_challenge_like, parent, false));
        }
        return new MatchViewHolder(inflater.inflate(R.layout.item_challenge_match, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LikeViewHolder) {
            ((LikeViewHolder) holder).countView.setText(String.valueOf(likeCount));
            // -1 keeps the like cell apart from every match index, which starts at 0.
            holder.itemView.setOnClickListener(v -> click(-1, v));
            return;
        }
        // E.g. with a like count of 5, position 1 shows users.get(0).
        int index = position - offset();
        MatchUser user = users.get(index);
        MatchViewHolder match = (MatchViewHolder) holder;
        // The placeholder row is told by its uid alone and gets a fixed label and image instead of
        // a loaded avatar.
        if ("-1".equals(user.uid)) {
            match.nameView.setText(R.string.sc_match_find_more);
            match.avatarView.setImageResource(R.drawable.placehold_image_150);
        } else {
            match.nameView.setText(user.userName);
            Glide.with(context).load(user.getHeadImageUrl()).placeholder(R.drawable.placehold_image_150).into(match.avatarView);
        }
        // The index is fixed at bind time; setData, addData and setLikeCount each refresh every
        // cell, so it is bound again after any of them.
        holder.itemView.setOnClickListener(v -> click(index, v));
    }

    private void click(int position, View view) {
        if (listener != null) {
            listener.onClick(position, view.getId());
        }
    }

    @Override
    public int getItemCount() {
        return offset() + users.size();
    }
}
