/*
 * Feeds a two-column RecyclerView grid of video cells from an in-memory list that only grows
 * through addLikees, which appends and redraws everything. While the list is empty the adapter
 * reports four placeholder cells that show only a random pastel background, with no star count and
 * no click handling. Once data arrives, each cell loads its thumbnail through Glide over the
 * pastel colour and shows a shortened like count. A tap checks connectivity before passing the
 * item to the registered listener and logging a click event with its position.
 */
package com.melnetor.selfie.likee;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Dimen;
import com.melnetor.util.NetworkUtils;
import com.melnetor.util.ToastUtils;
import com.melnetor.selfie.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LikeeAdapter extends RecyclerView.Adapter {

    public interface OnLikeeClickListener {
        void onLikeeClick(LikeeInfo info);
    }

    /**
     * Backing data; getLikeeList returns this same list, so changes made through it are not
     * followed by notifyDataSetChanged.
     */
    private List<LikeeInfo> likeeList = new ArrayList<>();
    private Context context;
    private OnLikeeClickListener listener;

    /*random color when thumb is empty*/
    private int[] placeholderColors = {Color.parseColor("#d0e8da"),
                                Color.parseColor("#92d8d0"),
                                Color.parseColor("#e4bf88"),
                                Color.parseColor("#f9d9a6"),
                                Color.parseColor("#fccbc6"),
                                Color.parseColor("#bdcee0")
    };

    public LikeeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LikeeViewHolder) holder, position);
    }

    //Warning: 4个模拟的item
    @Override
    public int getItemCount() {
        // Four placeholder cells stand in for an empty list, which is why bindItem indexes
        // likeeList only after checking that it has entries.
        return likeeList.isEmpty() ? 4 : likeeList.size();
    }

    public LikeeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_likee_item, parent, false);
        LikeeViewHolder holder = new LikeeViewHolder(view);
        return holder;
    }

    public void bindItem(LikeeViewHolder holder, final int position) {
        holder.starCountView.setVisibility(likeeList.isEmpty() ? View.GONE : View.VISIBLE);
        holder.starIcon.setVisibility(!likeeList.isEmpty() ? View.VISIBLE : View.GONE);
        //when thumb is empty, display placeholder
        Random random = new Random();
        // A new random pastel is painted on every bind, so a placeholder cell can change colour
        // when it is rebound; for real items the colour sits behind the thumbnail until Glide
        // fills the view.
        int colorIndex = random.nextInt(placeholderColors.length);
        holder.thumbView.setBackgroundColor(placeholderColors[colorIndex]);
        //load thumb and set star number
        if (!likeeList.isEmpty()) {
            Glide.with(context).load(likeeList.get(position).getThumbNail()).into(holder.thumbView);
            int starCount = likeeList.get(position).getLikeNumber();
            // Counts are shortened to two decimals with a unit: 1234567 becomes "1.23M", 2500
            // becomes "2.50K" and 999 stays "999".
            if (starCount >= 1000000) {
                DecimalFormat df = new DecimalFormat("0.00");
                float star = (float) starCount / (1000*1000);
                holder.starCountView.setText(df.format(star) + "M");
            } else if (starCount >= 1000) {
                DecimalFormat df = new DecimalFormat("0.00");
                float star = (float) starCount / 1000;
                holder.starCountView.setText(df.format(star) + "K");
            } else {
                holder.starCountView.setText(String.valueOf(starCount));
            }
            // The click listener is attached only once real data exists, so placeholder cells do
            // not respond to taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Without a network connection the tap shows a toast, and neither the
                        // listener nor the analytics event runs.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.showShortRes(context, R.string.common_network_error);
                            return;
                        }
                        listener.onLikeeClick(likeeList.get(position));
                        OnEvent.onEventWithArgs(context, "DAS_LikeVideo_ViewPage_Click", "DAS_LikeVideo_ViewPage_Click_Position", String.valueOf(position));
                    }

                }
            });
        }
    }

    /*add more items to the end*/
    public void addLikees(List<LikeeInfo> list) {
        likeeList.addAll(list);
        // Redraws the whole grid instead of inserting a range, which also replaces the four
        // placeholders with real cells when the first page arrives.
        notifyDataSetChanged();
    }

    public List<LikeeInfo> getLikeeList() {
        return likeeList;
    }

    class LikeeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView starCountView;
        ImageView starIcon;

        LikeeViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.iv_likee_thumb);
            starCountView = view.findViewById(R.id.tv_star_number);
            starIcon = view.findViewById(R.id.iv_likee_star);

            // Every cell is sized in code to half of the screen width minus the padding, with a
            // fixed height ratio: a width of 540 px gives a height of 905 px. The cast relies on
            // the item being inflated against its RecyclerView parent, so that it carries
            // GridLayoutManager params.
            int space = Dimen.dp2/*双边padding*/;
            int width = (DensityUtil.getScreenWidth(context) - space)/2 /*两遍减去padding后再除以2*/;
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = (int) (width*1.6759777f);
            view.setLayoutParams(params);
        }
    }

    /**
     * With no listener set, taps on real cells do nothing, not even the network check.
     */
    public void setOnItemClickListener(OnLikeeClickListener listener) {
        this.listener = listener;
    }
}
