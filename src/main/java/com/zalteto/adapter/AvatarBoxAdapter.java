/*
 * Shows a fixed strip of six avatar levels. The cached user detail is read once at construction
 * and decides which levels count as unlocked. Each bound row gets an image from DeviceUtils, a "Lv
 * n" label, a coin-cost line and a text colour pair that depends only on the lock state.
 */
package com.zalteto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalteto.R;
import com.zalteto.model.UserDetail;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.DeviceUtils;

import java.util.Locale;

public class AvatarBoxAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Read from CacheManager only in the constructor, so a level change after construction shows
     * up only in a new adapter.
     */
    private UserDetail userDetail;
    private LayoutInflater inflater;

    public AvatarBoxAdapter(Context context) {
        this.context = context;
        userDetail = (UserDetail) CacheManager.getInstance(context).get("USER_DETAIL");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Positions are 0-based and levels are 1-based, so position 0 shows Lv 1 and position
            // 5 shows Lv 6.
            int num = position + 1;
            if (holder instanceof AvatarViewHolder) {
                // Levels up to the user's level (at least 1) are unlocked
                boolean unlocked;
                // A null user detail or a level of 0 or less unlocks only level 1. With level 3,
                // rows Lv 1 to Lv 3 are unlocked and Lv 4 to Lv 6 are locked.
                if (num <= (userDetail != null && userDetail.level > 0 ? userDetail.level : 1)) {
                    unlocked = true;
                } else {
                    unlocked = false;
                }
                ((AvatarViewHolder) holder).levelImage.setImageResource(DeviceUtils.getAvatarResource(context, Integer.toString(num), unlocked));
                ((AvatarViewHolder) holder).levelText.setText(String.format(Locale.ENGLISH, "Lv %d", num));
                // Level 1 and any number not listed keep 0 coins. The cost doubles from 50 at
                // level 2 up to 800 at level 6; for example, num 4 gives 200.
                int coins = 0;
                switch (num) {
                    case 2:
                        coins = 50;
                        break;
                    case 3:
                        coins = 100;
                        break;
                    case 4:
                        coins = 200;
                        break;
                    case 5:
                        coins = 400;
                        break;
                    case 6:
                        coins = 800;
                        break;
                }
                ((AvatarViewHolder) holder).lockText.setText(String.format(Locale.ENGLISH, "%d \n" + context.getString(R.string.t42), coins));
                if (unlocked) {
                    ((AvatarViewHolder) holder).levelText.setTextColor(Color.parseColor("#333333"));
                    ((AvatarViewHolder) holder).lockText.setTextColor(Color.parseColor("#999999"));
                } else {
                    ((AvatarViewHolder) holder).levelText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((AvatarViewHolder) holder).lockText.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }

        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the field is null. The inflater is created on
        // the first call and reused for every later row.
        if (context == null) {
            context = parent.getContext();
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.item_avatar_box_view, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always six rows, which matches the level 1–6 cost table in onBindViewHolder.
        return 6;
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {

        private ImageView levelImage;
        private TextView levelText, lockText;

        public AvatarViewHolder(View view) {
            super(view);
            levelImage = view.findViewById(R.id.iv_lv);
            levelText = view.findViewById(R.id.tv_lv);
            lockText = view.findViewById(R.id.tv_lv_lock);
        }
    }

}
