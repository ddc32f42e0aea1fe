/*
 * Shows makeup templates in a RecyclerView as one list: the local templates given to
 * updateResource come first, with position 0 drawn as the "none" entry, and shop templates built
 * from ResourceInfo lists are appended after them. Every row's layout, icon shapes and selection
 * background depend only on the makeup type currently shown. The selected index for each type is
 * kept in a static map that all instances share, so it is restored whenever updateResource
 * switches back to that type. Clicking a local row selects it and reports it to the listener.
 * Clicking a row that is not local first checks the network and free space, then hands the
 * ResourceInfo to the listener to download, and the returned load callbacks update the row and the
 * selection.
 */
package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.ResourceLoadListener;
import com.cydelor.advanceditor.editbase.base.ResourceOrderUtil;
import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.cydelor.advanceditor.editbase.util.HttpUtil;
import com.cydelor.advanceditor.editbase.util.ToastUtils;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyMuResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BeautyMuResAdapter";
    /**
     * Static, so all adapters share it and it outlives each adapter; maps a makeup type to its
     * selected position, with 0 when nothing is stored and -1 set by initTemplatePosition.
     */
    private static Map<MakeupType, Integer> mTemplateMap = new HashMap();
    //选择的资源下标
    private int mCurrentPosition = 0;
    /**
     * Shop resources in display order; the shop row at adapter position p uses index p -
     * mLocalListNum here.
     */
    private List<ResourceInfo> mShoplist = null;
    /**
     * Number of local rows at the head of mTemplateList; positions below it take the local branch
     * in onBindViewHolder, and all others are shop rows.
     */
    private int mLocalListNum = 0;
    private Context mContext;
    private MakeupType mType;
    /**
     * Backing list for getItemCount and binding: local templates first, then shop templates
     * appended by onShopResourceInfoAttached.
     */
    private List<MakeupTemplate> mTemplateList = new ArrayList<>();
    private OnBeautyResourceListener mListener;

    private static final int STYLE = 0;
    private static final int SQUARE = 1;
    private static final int RECTANGLE = 2;

    /**
     * Implemented by the host: it receives selections and performs downloads, reporting start,
     * progress and errors back through the ResourceLoadListener it is given.
     */
    public interface OnBeautyResourceListener {
        /**
         * 点击哪项资源
         */
        void onResourceClick(MakeupTemplate makeTemplate, int position);

        /**
         * 去加载哪项资源
         */
        void downloadResourcePage(ResourceInfo resourceInfo,
                                  ResourceLoadListener resourceLoadListener);
    }

    public BeautyMuResAdapter(Context context) {
        mContext = context;
    }

    /**
     * All three layouts are wrapped in the same ResourceHolder, which looks up the same view ids
     * in each; viewType comes from getItemViewType and so depends only on mType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == STYLE) {
            return new ResourceHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.adedit_layout_makeup_sub_style_item, parent,
                            false));
        } else if (viewType == SQUARE) {
            return new ResourceHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.adedit_layout_makeup_sub_light_item, parent,
                            false));
        } else {
            return new ResourceHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.adedit_layout_makeup_sub_item, parent,
                            false));
        }
    }

    /**
     * Replaces the whole list, which also drops any shop rows appended earlier, so shop lists have
     * to be attached again after this call.
     */
    public void updateResource(MakeupType type, List<MakeupTemplate> list) {
        mTemplateList.clear();
        if (list != null) {
            mTemplateList.addAll(list);
            mLocalListNum = mTemplateList.size();
        }
        this.mType = type;
        // Restores the stored index for this type: 0 when none is stored, and -1 after
        // initTemplatePosition, which matches no row and so highlights nothing.
        mCurrentPosition = getCurrentTemplatePosition(type);
        notifyDataSetChanged();
    }

    /**
     * A list for a type other than the one now shown is ignored, as is a null or empty one. Each
     * accepted call appends after the rows already present and replaces mShoplist, so the shop
     * index math assumes one attach per updateResource.
     */
    public void onShopResourceInfoAttached(List<ResourceInfo> list, MakeupType type) {
        if (list == null || list.isEmpty() || type != mType) {
            return;
        }
        mShoplist = list;
        MakeupTemplate mTemplate;
        for (ResourceInfo info : list) {
            mTemplate = new MakeupTemplate(mContext, ShopResourcePaths.getResourcePath(info),
                    info.getTitle(), mType, false);
            // Only status 2 marks the template local; any other status leaves it showing the
            // download icon, and a click on it starts a download.
            mTemplate.setLocal(info.getStatus() == 2);
            String indexImgUrl = info.getIndexImgUrl();
            // Each URL is copied only when non-empty, so an empty value never overwrites what the
            // template already holds.
            if (!TextUtils.isEmpty(indexImgUrl)) {
                mTemplate.setIndexImgUrl(indexImgUrl);
            }
            String imgurl = info.getImgurl();
            if (!TextUtils.isEmpty(imgurl)) {
                mTemplate.setImgUrl(imgurl);
            }
            String thumburl = info.getThumburl();
            if (!TextUtils.isEmpty(thumburl)) {
                mTemplate.setThumbUrl(thumburl);
            }
            String packageurl = info.getPackageurl();
            if (!TextUtils.isEmpty(packageurl)) {
                mTemplate.setPackageUrl(packageurl);
            }
            mTemplateList.add(mTemplate);
        }
        notifyDataSetChanged();
    }

    /**
     * Holders are recycled, so every branch below resets the label, thumbnail, tag, download icon
     * and selection state for the new position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int pos) {
        MakeupTemplate template = mTemplateList.get(pos);
        final ResourceHolder holder = (ResourceHolder) u;
        holder.labelView.setText("");
        // Uses the same grouping of types as getItemViewType: STYLE, then TRIMMING or EYESHADOW,
        // then every other type.
        if (mType == MakeupType.STYLE) {
            holder.selectedBgView.setImageResource(R.drawable.adedit_sub_item_fg_style_selected);
        } else if (mType == MakeupType.TRIMMING || mType == MakeupType.EYESHADOW) {
            holder.selectedBgView.setImageResource(R.drawable.adedit_sub_item_fg_light_selected);
        } else {
            holder.selectedBgView.setImageResource(R.drawable.adedit_sub_item_fg_selected);
        }

        if (pos < mLocalListNum) {
            // 本地列表
            if (mLocalListNum >= 1) {
                // 本地列表由 None 项和实际项构成
                Object tag = holder.thumbnailView.getTag(R.id.beauty_menu_item_id);
                // The tag holds the position this ImageView was last bound to; if it differs, a
                // pending Glide load for the old row is cancelled so it cannot overwrite the new
                // image.
                if (tag != null && ((Integer) tag).intValue() != pos) {
                    // 停止本 ImageView 可能正在进行的图片加载
                    Glide.with(mContext).clear(holder.thumbnailView);
                }
                // Position 0 in the local section is always drawn as the "none" entry with a fixed
                // selector icon, and template.getName() supplies its label.
                if (pos == 0) {
                    // Set Make Up None icon.
                    if (mType == MakeupType.STYLE) {
                        holder.thumbnailView.setImageResource(
                                R.drawable.adedit_editor_beautymu_sub_style_none_selector);
                    } else if (mType == MakeupType.TRIMMING || mType == MakeupType.EYESHADOW) {
                        holder.thumbnailView
                                .setImageResource(
                                        R.drawable.adedit_editor_beautymu_sub_none_selector);
                    } else {
                        holder.thumbnailView.setImageResource(
                                R.drawable.adedit_editor_beautymu_sub_light_none_selector);
                    }
                    holder.thumbnailView.setTag(R.id.beauty_menu_item_id, pos);
                    holder.downloadIconView
                            .setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.labelView.setText(template.getName());
                } else if (pos > 0) {
                    // Local rows use the bitmap the template already holds rather than loading
                    // from a URL.
                    holder.thumbnailView.setImageBitmap(
                            template.getThumbnail());
                    holder.thumbnailView.setTag(R.id.beauty_menu_item_id, pos);
                    holder.downloadIconView
                            .setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.labelView.setText(template.getName());
                }
            }
        } else {
            // 商店列表
            String thumbUrl = template.getThumbUrl();
            // The progress bar starts hidden on every bind; only the download callbacks show it.
            holder.setProgressVisibility(View.GONE);
            // A shop item with no thumbnail URL shows no image but still gets its download icon
            // and label.
            if (!TextUtils.isEmpty(thumbUrl)) {
                //圆形图标
                int resId = R.drawable.adedit_mu_style_default_shape;
                // Placeholder shape and decode size in dp, chosen by row type; for example, a
                // RECTANGLE row (any type but STYLE, TRIMMING or EYESHADOW) asks Glide for 72 x 43
                // dp.
                int w = 60;
                int h = 60;
                int itemViewType = getItemViewType(pos);
                if (itemViewType == STYLE) {
                    resId = R.drawable.adedit_mu_style_default_shape;
                    w = 60;
                    h = 60;
                } else if (SQUARE == itemViewType) {
                    resId = R.drawable.adedit_mu_square_default_shape;
                    w = 60;
                    h = 55;
                } else if (RECTANGLE == itemViewType) {
                    resId = R.drawable.adedit_mu_rectangle_default_shape;
                    w = 72;
                    h = 43;
                }

                //配置图片内容以外的属性，比如默认图片，错误图片，缓存相关的等等。
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(resId)
                        .error(resId)
                        .dontAnimate()
                        .centerCrop()
                        .override(DisplayUtil.dp2px(mContext, w), DisplayUtil.dp2px(mContext, h));
                Object id = holder.thumbnailView.getTag(R.id.beauty_menu_item_id);
                if (id != null) {
                    int tagId = (int) id;
                    if (tagId != pos) {
                        Glide.with(mContext).clear(holder.thumbnailView);
                    }
                }
                Glide.with(mContext.getApplicationContext()).load(thumbUrl).apply(options)
                        .into(holder.thumbnailView);

                // The tag is written after the load starts so the next bind of this holder can
                // tell whether it still shows the same position.
                holder.thumbnailView.setTag(R.id.beauty_menu_item_id, pos);
                if (!template.isLocal()) {
                    holder.setDownloadIconVisibility(View.VISIBLE);
                } else {
                    holder.setDownloadIconVisibility(View.GONE);
                }
                holder.labelView.setText(template.getName());
            } else {
                // A shop row without a thumbnail URL cancels any earlier load and shows no image,
                // but it still gets its download icon and label.
                Glide.with(mContext).clear(holder.thumbnailView);
                holder.thumbnailView.setImageDrawable(null);
                holder.thumbnailView.setTag(R.id.beauty_menu_item_id, pos);
                holder.setDownloadIconVisibility(template.isLocal() ? View.GONE : View.VISIBLE);
                holder.labelView.setText(template.getName());
            }
        }
        // The thumbnail's selected state follows mCurrentPosition for every row, but the extra
        // background is hidden at position 0, so the "none" entry is marked only by its selector
        // icon.
        holder.thumbnailView.setSelected(mCurrentPosition == pos);
        if (mCurrentPosition == pos) {
            if (pos == 0) {
                holder.selectedBgView.setVisibility(View.GONE);
            } else {
                holder.selectedBgView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectedBgView.setVisibility(View.GONE);
        }
        // The listener captures pos and template from this bind; a later notifyDataSetChanged
        // rebinds and replaces it.
        u.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!template.isLocal()) {

                    // Every check below returns before any download starts, leaving the row and
                    // the selection unchanged.
                    if (!CommonUtil.isNetworkAvailable(mContext)) {
                        // 无可用网络
                        ToastUtils.showToastRes(mContext, R.string.adedit_common_network_error);
                        return;
                    }
                    long leftSpace = BZFileUtil.getDataDirLeftSpace();
                    // Downloads are refused when the free space reported is below 10; the log
                    // gives the unit as M.
                    if (leftSpace < 10) {
                        com.cydelor.common.utils.ToastUtils
                                .showToast(mContext, R.string.adedit_no_sd_tips);
                        Log.e(TAG, "Not enough space, left storage space = " + leftSpace + " M.");
                        return;
                    }
                    // 远程列表
                    if (mShoplist == null || TextUtils.isEmpty(template.getPackageUrl())) {
                        return;
                    }
                    // For example, with 5 local rows a click at position 7 selects mShoplist index
                    // 2.
                    int idx = pos - mLocalListNum;      // 所点击资源项在商店列表中的下标
                    // A negative index or one past the end of mShoplist causes a rebind instead of
                    // a download.
                    if (idx < 0 || idx >= mShoplist.size()) { //若下载资源的索引非法，则刷新界面
                        Log.w(TAG, "Resource index abnormal. " + pos + "," + mLocalListNum);
                        notifyDataSetChanged();
                        return;
                    }
                    downloadResourcePage(holder, mShoplist.get(idx), pos, template, mType);
                } else {
                    // Without a listener a local click does nothing, not even a change of
                    // highlight.
                    if (mListener == null) {
                        return;
                    }
                    // Clicking the selected row again does nothing, so a row cannot be deselected
                    // here; choosing position 0 is the way to select "none".
                    if (mCurrentPosition == pos) {
                        //当选中位置和当前点击的是一个位置，不做处理
                        return;
                    }
                    //记住当前位置
                    mCurrentPosition = pos;
                    // Stored per type so that updateResource restores it after the user switches
                    // types.
                    setCurrentTemplatePosition(mType, mCurrentPosition);
                    // 本地列表
                    mListener.onResourceClick(template, pos);
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Callbacks can arrive after the user scrolls or switches type, so each one touches the holder
     * only if it still shows the same type and adapter position.
     */
    private void downloadResourcePage(final ResourceHolder holder, final ResourceInfo resourceInfo,
            final int position, final MakeupTemplate template, final MakeupType type) {
        if (mListener != null) {
            mListener.downloadResourcePage(resourceInfo, new ResourceLoadListener() {
                @Override
                public void onLoadStart() {
                    Log.i(TAG, "onDownloadSucceed");
                    if (type == mType && holder.getAdapterPosition() == position) {
                        holder.setDownloadIconVisibility(
                                View.GONE);
                        holder.setProgressVisibility(
                                View.GONE);
                    }
                    // mCurrentPosition changes only if the same type is still shown, but the map
                    // is always updated, so switching back to the type restores this selection.
                    if (type == mType) {
                        //更新ui
                        mCurrentPosition = position;
                    }
                    setCurrentTemplatePosition(type, position);
                    // 更新选中位置并加载该资源
                    template.setLocal(true);
                    mListener.onResourceClick(template, position);

                    notifyDataSetChanged();

                    // 记录下载资源到顺序列表
                    resourceInfo.setResourceName(resourceInfo.getEventname());
                    ResourceOrderUtil.addResourceOrder(resourceInfo.getShoptype(),
                            resourceInfo.getCategory(),
                            resourceInfo.getEventname() + "_" + HttpUtil
                                    .getUrlKey(resourceInfo.getPackageurl()));
                }

                @Override
                public void onLoadError(String msg) {
                    Log.i(TAG, "onDownloadFailed");
                    // On error the row shows its download icon again so the user can retry.
                    if (type != mType || holder.getAdapterPosition() != position) {
                        return;
                    }
                    //显示下载图标，隐藏进度条
                    holder.setDownloadIconVisibility(
                            View.VISIBLE);
                    holder.setProgressVisibility(
                            View.GONE);
                }

                @Override
                public void onLoadProgress(int progress) {
                    // While progress is reported the download icon is hidden and the bar shows the
                    // value passed in.
                    if (type != mType || holder.getAdapterPosition() != position) {
                        return;
                    }
                    //隐藏下载图标
                    holder.setDownloadIconVisibility(
                            View.GONE);
                    //显示进度条
                    holder.setProgressVisibility(
                            View.VISIBLE);
                    holder.setDownloadProgress(progress);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTemplateList.size();
    }

    /**
     * The type ignores position, so all rows of a list share one layout chosen by mType.
     */
    @Override
    public int getItemViewType(int position) {
        if (mType == MakeupType.STYLE) {
            return STYLE;
        }
        if (mType == MakeupType.TRIMMING || mType == MakeupType.EYESHADOW) {
            return SQUARE;
        } else {
            return RECTANGLE;
        }
    }

    /**
     * Holds the views of one row; the ids it looks up are the same for all three layouts.
     */
    class ResourceHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;

        TextView labelView;
        ImageView selectedBgView;

        ImageView downloadIconView;

        private ProgressBar downloadProgressBar;

        ResourceHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.image_view);
            labelView = itemView.findViewById(R.id.text_view);
            selectedBgView = itemView.findViewById(R.id.image_selected_bg_view);
            downloadIconView = itemView.findViewById(R.id.makeup_download_icon);
            downloadProgressBar = itemView.findViewById(R.id.makeup_download_progress);
        }

        public void setDownloadProgress(int progress) {
            downloadProgressBar.setProgress(progress);
        }

        public void setProgressVisibility(int visibility) {
            // A value other than GONE, INVISIBLE or VISIBLE hides the bar instead of being passed
            // on.
            if (View.GONE != visibility && View.INVISIBLE != visibility && View.VISIBLE != visibility) {
                downloadProgressBar
                        .setVisibility(View.GONE);
            } else {
                downloadProgressBar.setVisibility(visibility);
            }
        }

        public void setDownloadIconVisibility(int visibility) {
            // Same rule as setProgressVisibility: an unknown value hides the icon.
            if (View.GONE != visibility && View.INVISIBLE != visibility && View.VISIBLE != visibility) {
                downloadIconView
                        .setVisibility(View.GONE);
            } else {
                downloadIconView.setVisibility(visibility);
            }
        }
    }


    public void setOnBeautyResourceListener(OnBeautyResourceListener listener) {
        this.mListener = listener;
    }

    public void clearSelect() {
    }


    // 存储相应妆容模板选中位置
    public void setCurrentTemplatePosition(MakeupType type, int pos) {
        mTemplateMap.put(type, pos);
    }

    // 取出相应妆容模板的选中位置
    public int getCurrentTemplatePosition(MakeupType type) {
        // Returns 0 when no entry exists for the type, so the first row, the "none" entry, is
        // selected.
        if (mTemplateMap.size() == 0 || mTemplateMap.get(type) == null) {
            // 存储的map为空，或者没有这种妆容模板的选中索引，默认为0
            return 0;
        }
        return mTemplateMap.get(type);
    }

    // 初始化存储相应妆容模板的选中下标map
    public void initTemplatePosition() {
        // Every type gets -1, which matches no position, so those lists show no highlight until a
        // row is clicked; this must run before updateResource for the value to take effect.
        for (MakeupType makeupType : MakeupType.values()) {
            mTemplateMap.put(makeupType, -1);
        }
        //妆容模板默认选中下标 1
        mTemplateMap.put(MakeupType.STYLE, 1);
    }
}
