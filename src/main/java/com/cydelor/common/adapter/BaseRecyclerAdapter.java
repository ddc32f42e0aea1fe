/*
 * Base RecyclerView adapter that shows a data list with an optional header and footer. It maps
 * adapter positions to list indices, gives the header view type -1 and the footer -2, and reuses
 * the single headerHolder and footerHolder for those types. While binding, it tags each row's
 * clickable view with its data index, and the shared onClick and onLongClick read that tag back to
 * report clicks to the registered listeners. Subclasses supply createViewHolder for ordinary rows.
 */
package com.cydelor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.list.LayerInfo;
import com.cydelor.common.ui.R;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    protected final Context context;
    protected LayoutInflater inflater;
    /**
     * Data list
     */
    protected List<T> items;
    /**
     * Returned as-is from createItemView for type -1 or -2, so each holder is a single instance
     * that must be assigned before the header or footer is enabled.
     */
    protected BaseViewHolder2 headerHolder;
    protected BaseViewHolder2 footerHolder;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;
    protected RecyclerView recyclerView;
    final Object lock = new Object();

    /**
     * Package-private flags with no setter shown here; they decide the extra count in getItemCount
     * and how every position is mapped.
     */
    boolean headerEnabled;
    boolean footerEnabled;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemView((BaseViewHolder2) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public BaseRecyclerAdapter(Context context, List<T> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract BaseViewHolder2 createViewHolder(Context context, int viewType);

    /**
     * The tag must be the data index as an Integer, because onClick and onLongClick cast getTag()
     * straight to int.
     */
    public void bindItemView(BaseViewHolder2 holder, int position) {
        bindItemData(holder, position, getItemViewType(position));

        View clickableView = holder.itemView.findViewById(R.id.root_clickable_view);
        if (clickableView != null) {
            clickableView.setTag(toDataPosition(position));
        } else {
            holder.itemView.setTag(toDataPosition(position));
        }
    }

    public void bindItemData(BaseViewHolder2 holder, int position, int viewType) {
        // Header and footer rows get null data, since they have no list entry.
        holder.bindItemData(position, (isHeaderEnabled() && this.isHeaderPosition(position)) || (isFooterEnabled() && isFooterPosition(position)) ? null : this.getItem(position), viewType);
    }

    /**
     * This method is supported to be overridden when you want to design your own view holder,
     * but ***** do not consume the header and footer type ******
     */
    public BaseViewHolder2 createItemView(ViewGroup parent, int viewType) {
        //-1 header view, -2 footer view, if you defined your own view type, you should shift the view type for header and footer
        if (isHeaderEnabled() && viewType == -1) {
            // Header and footer skip click wiring in setupItemView but still get the recycler
            // view, bindItemView and layout params.
            setupItemView(headerHolder, viewType);
            return headerHolder;
        }

        if (isFooterEnabled() && viewType == -2) {
            setupItemView(footerHolder, viewType);
            return footerHolder;
        }

        BaseViewHolder2 viewHolder = createViewHolder(context, viewType);
        setupItemView(viewHolder, viewType);
        return viewHolder;
    }

    public void setupItemView(BaseViewHolder2 viewHolder, int viewType) {
        //header view and footer view don't setup click listener
        if (-1 != viewType && viewType != -2) {
            View clickableView = viewHolder.itemView.findViewById(R.id.root_clickable_view);
            if (clickableView == null) {
                clickableView = viewHolder.itemView;
            }
            clickableView.setOnClickListener(this);
            // The long-click listener must be set before rows are created; rows created earlier
            // never get the long-press hook.
            if (this.longClickListener != null) {
                clickableView.setOnLongClickListener(this);
            }
        }

        viewHolder.setRecyclerView(this.recyclerView);
        //绑定item布局常量，view
        viewHolder.bindItemView(viewType);
        applyLayoutParams(viewHolder);
    }

    protected void applyLayoutParams(BaseViewHolder2 viewHolder) {
        viewHolder.itemView.setLayoutParams(createLayoutParams());
    }

    protected RecyclerView.LayoutParams createLayoutParams() {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        return new RecyclerView.LayoutParams(-1, -2);
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with header and footer enabled gives 7 rows.
        int count = this.items.size();
        if (this.isHeaderEnabled()) {
            count++;
        }

        if (this.isFooterEnabled()) {
            count++;
        }

        return count;
    }

    public T getItem(int position) {
        return getDataItem(toDataPosition(position));
    }

    protected T getDataItem(int position) {
        return this.items.get(position);
    }

    private int toDataPosition(int position) {
        int dataPosition = position;
        // With a header, adapter position 3 maps to list index 2; position 0 stays 0.
        if (isHeaderEnabled() && position != 0) {
            dataPosition = position - 1;
        }

        // the footer check uses the adapter position
        if (isFooterEnabled() && position >= items.size()) {
            // Example without a header: 5 items, footer at position 5 maps to index 4, the last
            // item.
            return items.size() - 1;
        }

        return dataPosition;
    }

    private boolean isHeaderPosition(final int position) {
        return position == 0;
    }

    private boolean isFooterPosition(final int position) {
        boolean ret;
        if (isHeaderEnabled()) {
            // The footer sits after every item plus the header, e.g. position 6 when there are 5
            // items and a header.
            ret = (position == items.size() + 1);
        } else {
            ret = (position == items.size());
        }
        return ret;
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        int layoutType;
        if (isHeaderEnabled() && isHeaderPosition(position)) {
            layoutType = -1;
        } else if (isFooterEnabled() && isFooterPosition(position)) {
            layoutType = -2;
        } else {
            // LayerInfo items choose their own view type; other items use the base adapter's
            // default type 0.
            if(getItem(position) instanceof LayerInfo) {
                layoutType = ((LayerInfo) getItem(position)).getType();
            } else {
                layoutType = super.getItemViewType(position);
            }
        }
        return layoutType;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            final int dataPosition = (int) v.getTag();
            clickListener.onItemClick(v, dataPosition);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            final int dataPosition = (int) v.getTag();
            longClickListener.onItemLongClick(v, dataPosition);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
        return false;
    }
}
