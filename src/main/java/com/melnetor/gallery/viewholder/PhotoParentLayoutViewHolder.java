/*
 * Outer row holder whose item view holds either a nested three-column grid of photos or an extra
 * layout. bindViewWithData looks at the first element of the list to choose which one to show. For
 * a photo row it reuses the PhotoAdapter already attached to the grid, handing it the new list and
 * width, or creates one on the first bind.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

import java.util.List;

public class PhotoParentLayoutViewHolder extends BaseViewHolder {

    private Context mContext = null;
    public final RecyclerView rv_photo;
    public RelativeLayout mRlExtraLayout = null;

    public PhotoParentLayoutViewHolder(Context context, View itemView, Activity activity) {
        super(itemView, activity);
        this.mContext = context;
        rv_photo = itemView.findViewById(R.id.rv_photos);
        // Three columns, vertical, not reversed; set once here so later binds only change the
        // adapter's data.
        rv_photo.setLayoutManager(new GridLayoutManager(this.mContext, 3, GridLayoutManager.VERTICAL, false));
        mRlExtraLayout = itemView.findViewById(R.id.rl_extralayout);
    }

    /**
     * data must hold at least one element, since its first element decides the row kind; an empty
     * list throws before any visibility changes.
     */
    public void bindViewWithData(RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerV, Activity activity, int photoWdt, List<PhotoInfo> data, IStyleController iStyleController) {
        // type 16 marks the extra layout item instead of a photo row
        boolean isAdItem = data.get(0).getType() == 16;
        // Exactly one of the two children stays visible, so a recycled holder never shows both the
        // grid and the extra layout.
        this.rv_photo.setVisibility(isAdItem ? View.GONE : View.VISIBLE);
        mRlExtraLayout.setVisibility(isAdItem ? View.VISIBLE : View.GONE);
        if (!isAdItem) {
            // When an adapter is already attached, only the list and width reach it; the activity
            // and style controller passed on later binds are not used. The cast relies on the
            // adapter having been set by the branch below.
            if (this.rv_photo.getAdapter() != null) {
                ((PhotoAdapter) this.rv_photo.getAdapter()).updateImg(data, photoWdt);
            } else {
                PhotoAdapter adapter = new PhotoAdapter(activity, iStyleController, photoWdt, data);
                this.rv_photo.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBindViewHolder(PhotoInfo data, int position) {
    }

    @Override
    public void bindView(int selectPosition) {

    }

    @Override
    public void bindData(int viewType, Object data, int selectPosition) {

    }
}
