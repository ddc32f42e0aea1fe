/*
 * Feeds a list of collage templates into a RecyclerView, one CollageListItemView per template, and
 * tracks which position is selected. Binding gives each view its position as its view id and its
 * template as its tag, so the shared click handler can recover the position from the view alone. A
 * click moves the selection unless the view reports selection as blocked. It then lets the view
 * handle the click and rebinds every row, so only the row at selectedPosition shows as selected.
 * selectItem and selectByName move the selection from code and pass the chosen template to the
 * listener, while setLayoutMode switches between uniform and mixed item sizes.
 */
package com.melnetor.selfie.viewmode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageTemplate;
import com.melnetor.selfie.R;

import java.util.List;

public class CollageItemAdapter extends RecyclerView.Adapter{
    private List<CollageTemplate> collageList;
    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * Index into collageList of the highlighted row; it starts at the constructor's value, which
     * is not range-checked here.
     */
    private int selectedPosition = 0;
    private final CollageListItemView.CollageItemListener itemListener;
    /**
     * 0 gives every row the normal style; any other value, including the default 1, enlarges
     * positions 2 and 7.
     */
    private int layoutMode = 1;
    public CollageItemAdapter(Activity activity, List<CollageTemplate> collageList, int selectedPosition, CollageListItemView.CollageItemListener listener){
        this.collageList = collageList;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.itemListener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCollageViewHolder((CollageViewHolder) holder,position);
    }

    public CollageViewHolder createCollageViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        return new CollageViewHolder(inflater.inflate(R.layout.collage_item, viewGroup, false));
    }

    public void bindCollageViewHolder(CollageViewHolder holder, int position) {
        // The click handler reads this id back as the position, so it is set on every bind as
        // holders get reused for other rows.
        holder.collageItemView.setId(position);
        holder.collageItemView.setCollage(collageList.get(position), itemListener);
        holder.collageItemView.setTag(collageList.get(position));
        if (layoutMode == 0){
            holder.collageItemView.setNormalStyle();
        }else    if (position == 2 || position == 7){      // these positions use the large style
            holder.collageItemView.setLargeStyle();
        }else
            holder.collageItemView.setNormalStyle();
        // Both branches set the flag because a recycled holder may still carry the selection state
        // of the row it showed before.
        if(position == selectedPosition){
            holder.collageItemView.getSelectionView().setSelected(true);
        }else{
            holder.collageItemView.getSelectionView().setSelected(false);
        }

        // Each bind attaches a fresh listener, replacing the one left from the row this holder
        // showed earlier.
        holder.collageItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollageListItemView node = (CollageListItemView)view;
                // A blocked view still gets onItemClicked, but the highlight stays on the previous
                // position.
                if(!node.isSelectionBlocked()){
                    selectedPosition = view.getId();
                }
                node.onItemClicked();
                // Rebinding all rows clears the old highlight and draws the new one.
                CollageItemAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void selectItem(int i){
        selectedPosition = i;
        // Example: 12 on a ten-item list, or -1, becomes 0; index 0 is then read, so the list
        // needs at least one template here.
        if(selectedPosition >= collageList.size() || selectedPosition < 0){
            selectedPosition = 0;
        }
        notifyDataSetChanged();
        // The click path only calls onItemClicked on the view, but this reports the template
        // straight to the listener.
        this.itemListener.onCollageSelected(collageList.get(selectedPosition));
    }

    public void selectByName(String collageName){
        if (collageList == null || collageList.isEmpty())
            return;
        int arrayIndex = -1;
        for (int i = 0; i < collageList.size(); i++){
            // Suffix match on the template path; the first match wins, and no match leaves the
            // selection and listener untouched.
            if (collageList.get(i).getPath().endsWith(collageName)){
                arrayIndex = i;
                break;
            }
        }
        if (arrayIndex != -1)
            selectItem(arrayIndex);
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return (collageList == null)?0:collageList.size();
    }

    public static class CollageViewHolder extends RecyclerView.ViewHolder {
        CollageListItemView collageItemView;

        CollageViewHolder(View itemView) {
            super(itemView);
            collageItemView = (CollageListItemView) itemView.findViewById(R.id.collage_item_view);
        }
    }

    public void setLayoutMode(int mode){
        layoutMode = mode;
        // Styles are applied only at bind time, so every row is rebound to pick up the new mode.
        notifyDataSetChanged();
    }
}
