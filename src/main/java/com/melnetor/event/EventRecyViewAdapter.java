/*
 * Keeps its own copy of the event items and binds each row's title and image. A tap bumps the
 * item's click count and starts SettingWebActivity for a result on the owning EventActivity. After
 * destory, taps do nothing, because the link to that activity is gone.
 */
package com.melnetor.event;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetor.event.eventlist.EventItem;
import com.melnetor.selfie.R;
import com.melnetor.selfie.setting.SettingWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the event list: each event's picture and title; a tap counts the click and opens the
 * event's page in the app's web screen.
 */
public class EventRecyViewAdapter extends RecyclerView.Adapter<EventRecyViewAdapter.EventViewHolder> {
    private EventActivity mActivity;
    private final List<EventItem> mEventItems = new ArrayList<>();

    public EventRecyViewAdapter(EventActivity activity) {
        mActivity = activity;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen until the next call; the whole list is redrawn.
     */
    public void updateEventList(List<EventItem> items) {
        mEventItems.clear();
        mEventItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Clearing mActivity makes the tap handler return early instead of starting a screen from an
     * activity that has gone away.
     */
    public void destory() {
        mEventItems.clear();
        mActivity = null;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_list, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        final EventItem item = mEventItems.get(position);
        holder.title.setText(item.getActTitle());
        // Glide.with(view) ties the load to the image view, so a recycled holder's earlier load is
        // replaced by this one.
        Glide.with(holder.icon).load(item.getActIconOriginalUri()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity == null) return;
                // The count changes only the in-memory item; nothing here saves it.
                item.setClicks(item.getClicks() + 1);
                Intent intent = new Intent(mActivity, SettingWebActivity.class);
                intent.putExtra("text", item.getActTitle());
                intent.putExtra("http", item.getActUrl());
                // The result comes back to EventActivity under REQUEST_CODE_GOTOCAMERA.
                mActivity.startActivityForResult(intent, EventActivity.REQUEST_CODE_GOTOCAMERA);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEventItems.size();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        EventViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.event_item_icon);
            title = itemView.findViewById(R.id.event_item_title);
        }
    }
}
