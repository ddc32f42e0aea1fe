/*
 * Shows a fixed row of eleven beauty adjustment items, each built from a label, an icon and a
 * used-dot looked up at the same index in parallel tables. Selection is a single index kept in the
 * adapter. A tap stores it, tells the registered listener, sends an analytics event and rebinds
 * all rows so the highlight moves. The used-dot asks BeautyUsageState whether that beauty feature
 * differs from its default, and the white theme swaps in alternate icons, dot shape and text
 * colours. Callers can move the selection silently with setSelectedIndex, or with a listener
 * callback through selectIndex.
 */
package com.melnetor.selfie.widget.beautyAdjustView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.analytics.StatHelper;
import com.melnetor.selfie.R;
import com.cydelor.advanceeditor.view.MainItem;

public class BeautyItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Order here defines the item order; iconIds and whiteIconIds keep the same eleven entries in
     * the same order, since all three are indexed by position and only labelIds sets the item
     * count.
     */
    private static int[] labelIds = {
            R.string.camera_beauty_facesoften, R.string.camera_beauty_white, R.string.camera_beauty_facesmall,
            R.string.camera_beauty_eyeenlarge, R.string.camera_beauty_nosenarrow, R.string.camera_beauty_faceshort,
            R.string.camera_beauty_eyeslant, R.string.camera_beauty_noselong, R.string.camera_beauty_forehead,
            R.string.camera_beauty_mouthsize, R.string.camera_beauty_smile
    };

    private static int[] iconIds = {
            R.drawable.camera_beauty_skin_selector, R.drawable.camera_beauty_facewhite_selector,
            R.drawable.camera_beauty_facesmall_selector, R.drawable.camera_beauty_eyeenlarge_selector,
            R.drawable.camera_beauty_nosearrow_selector, R.drawable.camera_beauty_faceshort_selector,
            R.drawable.camera_beauty_eyeslant_selector, R.drawable.camera_beauty_noselong_selector,
            R.drawable.camera_beauty_facehead_selector, R.drawable.camera_beauty_mouse_selector,
            R.drawable.camera_beauty_smile_selector
    };

    private static int[] whiteIconIds = {
            R.drawable.camera_beauty_skin_white_selector, R.drawable.camera_beauty_facewhite_white_selector,
            R.drawable.camera_beauty_facesmall_white_selector, R.drawable.camera_beauty_eyeenlarge_white_selector,
            R.drawable.camera_beauty_nosearrow_white_selector, R.drawable.camera_beauty_faceshort_white_selector,
            R.drawable.camera_beauty_eyeslant_white_selector, R.drawable.camera_beauty_noselong_white_selector,
            R.drawable.camera_beauty_facehead_white_selector, R.drawable.camera_beauty_mouse_white_selector,
            R.drawable.camera_beauty_smile_white_selector
    };


    /**
     * -1 means nothing is highlighted, since no position equals it.
     */
    private int selectedIndex = -1;
    private OnItemSelectedListener listener;
    private boolean whiteTheme = false;

    public BeautyItemAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setWhiteTheme(boolean whiteTheme) {
        this.whiteTheme = whiteTheme;
        // The theme is read only during binding, so all rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBeautyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBeautyViewHolder((BeautyViewHolder) holder, position);
    }

    public BeautyViewHolder createBeautyViewHolder(ViewGroup parent, int viewType) {
        return new BeautyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_beauty_item, parent, false));
    }

    public void bindBeautyViewHolder(BeautyViewHolder holder, final int position) {
        // Main item 0 is the beauty tab in BeautyUsageState, and the position doubles as its
        // feature index, so position 3 asks whether eye enlarge has left its default of 30.
        holder.item.setUsedDot(BeautyUsageState.getInstance().isFeatureChanged(context, 0, position));
        holder.item.setText(labelIds[position]);
        if (whiteTheme) {
            holder.item.setImage(whiteIconIds[position]);
            holder.item.setDotColor(R.drawable.camera_beauty_used_flag_white_shape);
            holder.item.setTextColor(context.getResources().getColorStateList(R.color.color_white_textview));
        } else {
            holder.item.setImage(iconIds[position]);
            holder.item.setDotColor(R.drawable.camera_beauty_used_flag_shape);
            holder.item.setTextColor(context.getResources().getColorStateList(R.color.color_textview));
        }

        // Set on every bind because holders are reused across positions.
        holder.item.setSelected(selectedIndex == position);
        holder.item.setTypeTag(1);

        // Position is captured at bind time and stays correct because every selection change
        // rebinds all rows.
        holder.item.findViewById(R.id.rv_beauty_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                listener.onItemSelected(position);
                reportFeatureClick(position);
                notifyDataSetChanged();
            }
        });
    }

    /** 上报美颜操作 */
    private void reportFeatureClick(int position) {
        // Maps each position to the analytics name of its feature, in labelIds order; any other
        // position leaves value null and the event is still sent.
        String value = null;
        switch (position) {
            case 0:
                value = "Smooth";
                break;
            case 1:
                value = "White";
                break;
            case 2:
                value = "FaceSmall";
                break;
            case 3:
                value = "EyeEnlarge";
                break;
            case 4:
                value = "NoseNarrow";
                break;
            case 5:
                value = "FaceShort";
                break;
            case 6:
                value = "EyeSlant";
                break;
            case 7:
                value = "Noselong";
                break;
            case 8:
                value = "ForeHead";
                break;
            case 9:
                value = "MouthSize";
                break;
            case 10:
                value = "Smile";
                break;
            default:
                break;
        }
        // One event name covers all features, told apart by the feature parameter.
        StatHelper.onEventWithParam(context, "preview_beautyfeature_click", "feature", value);
    }

    @Override
    public int getItemCount() {
        // The item count comes from the label table alone.
        return labelIds.length;
    }

    /**
     * Moves the highlight without calling the listener or sending analytics.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void selectIndex(int position) {
        // Negative positions or no registered listener make this do nothing; unlike a tap, no
        // analytics event is sent.
        if (position >= 0 && listener != null) {
            selectedIndex = position;
            listener.onItemSelected(position);
            notifyDataSetChanged();
        }

    }

    class BeautyViewHolder extends RecyclerView.ViewHolder {
        private MainItem item;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            item = (MainItem) itemView.findViewById(R.id.rv_beauty_item);
        }

    }

    public interface OnItemSelectedListener {
        /**
         * Receives the position, 0 to 10, of the tapped or programmatically selected item.
         */
        void onItemSelected(int position);
    }

}
