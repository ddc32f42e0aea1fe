/*
 * Backs a RecyclerView sticker grid: each sticker becomes a square cell one sixth of the display
 * width, followed by extraCount empty footer cells. getItemViewType picks the cell kind (1 normal,
 * 2 footer, 3 one-key download, 4 ashcan), and createViewHolder builds the matching holder. The
 * two special kinds are recognised only at position 0, by reserved res ids. The download state of
 * each sticker is a status string in the shared menu StickerManager keyed by res id; normal cells
 * draw their icons from it, and a click either asks the listener to download or selects the
 * sticker. Selection is stored as a res id in stickerManager.selectedIndex, and selectedHolder
 * keeps the pressed cell so its frame can be cleared without a rebind.
 */
package com.melnetor.selfie.menu.sticker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.TaskExecutor;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.bean.SpecialSticker;
import com.melnetor.selfie.camera.StickerUtils;
import com.melnetor.selfie.manager.StickerManager;
import com.melnetor.stat.StatApi;
import com.melnetor.ui.StorageFullDialog;
import com.melnetor.util.Dimen;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.SceneFileUtils;
import com.melnetor.util.ToastUtils;
import com.cydelor.common.adapter.holder.LayerInfo;
import com.cydelor.common.utils.UrlUtils;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.sticker.server.response.Sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<LayerInfo> {
    private final Context context;
    private List<Sticker> items;
    /**
     * Used as the inflation parent, so inflated cells get layout params that fit this list.
     */
    private final RecyclerView recyclerView;
    /** 在sticker列表数据之后追加的footer条目数 */
    private int extraCount = 5;

    /**
     * An index supplied by setStickers. It is passed to the listener callbacks, used as the
     * recommend scene, and compared with cacheLimit for load priority. It is not the res id kept
     * in stickerManager.selectedIndex.
     */
    private int selectedIndex;

    private StickerActionListener actionListener;

    /**
     * Keeps which stickers have had their "new" badge seen, under the "sticker_new_icon_" prefix.
     */
    private StickerPreferences stickerStore;

    /**
     * The holder whose pressed frame is showing. Clicks hide that frame directly instead of
     * rebinding the old cell.
     */
    private StickerViewHolder selectedHolder;
    private com.melnetor.selfie.menu.sticker.StickerManager stickerManager = com.melnetor.selfie.menu.sticker.StickerManager.getInstance();

    /**
     * Created on the first low-storage click and reused afterwards, so at most one instance of
     * this dialog shows.
     */
    private Dialog storageDialog;


    /**
     * Returns the sticker at a position, or null for footer positions.
     */
    public Object getItem(int pos) {
        return toDataPosition(pos);
    }

    public StickerAdapter(Context context, List data, RecyclerView view) {
        this.context = context;
        this.items = data;
        this.recyclerView = view;
        stickerStore = StickerPreferences.getInstance(context.getApplicationContext());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public LayerInfo onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return createViewHolder(context, viewType);
    }

    @Override
    public void onBindViewHolder(LayerInfo holder, int position) {
        // bindView runs first and hides the progress layout; bindData then sets the states again,
        // or leaves that reset in place when the item is null.
        holder.bindView(position);
        holder.bindData(position, getItem(position), getItemViewType(position));
    }

    public LayerInfo createViewHolder(Context context, int viewType) {
        // Footer cells keep their layout's own size; only the other kinds are forced square.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.sticker_footer_view, recyclerView, false);
            return new FooterViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_sticker_layout, recyclerView, false);
        itemView.setLayoutParams(
                new RelativeLayout.LayoutParams(AppConfig.getInstance().displayWidth / 6, AppConfig.getInstance().displayWidth / 6));
        if (viewType == 3) {
            return new OneKeyViewHolder(itemView);
        } else if (viewType == 4) {
            return new AshcanViewHolder(itemView);
        } else {
            return new StickerViewHolder(itemView);
        }
    }

    /**
     * A null list is ignored, so the old data and selection stay. Otherwise the held list is
     * cleared and refilled in place, and this is the same list object passed to the constructor.
     */
    public void setStickers(List<Sticker> stickers, int selected) {
        if (stickers != null) {
            if (items == null) {
                items = new ArrayList();
            }
            items.clear();
            items.addAll(stickers);
            this.selectedIndex = selected;
            notifyDataSetChanged();
        }
    }

    public StickerAdapter setActionListener(StickerActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * Skips -4099 entries, and then entries with status "2". The first other sticker decides the
     * result: true unless it is fake. If every entry is skipped, the result is false. Example:
     * [-4099, A with "2", B with null status, real] gives true.
     */
    private boolean hasUnlockableSticker() {
        boolean visible = false;
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (sticker.getResId() == -4099) {
                continue;
            }
            String stickerStatus = stickerManager.getStickerName(Integer.valueOf(sticker.getResId()));
            if (stickerStatus != null && stickerStatus.equals("2")) {
                continue;
            } else {
                return !sticker.isFakeSticker();
            }
        }
        return visible;
    }

    /**
     * Null entries are skipped; the first fake sticker ends the scan.
     */
    private boolean hasFakeSticker() {
        boolean hasFakeSticker = false;
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (sticker != null && sticker.isFakeSticker()) {
                hasFakeSticker = true;
                break;
            }
        }
        return hasFakeSticker;
    }

    /**
     * True as soon as any sticker other than -4099 has a null, "0" or "3" status.
     */
    private boolean hasPendingDownload() {
        boolean result = false;
        for (int i = 0; i < items.size(); i++) {
            Sticker sticker = items.get(i);
            if (sticker.getResId() == -4099) {
                continue;
            }
            String stickerStatus = stickerManager.getStickerName(Integer.valueOf(sticker.getResId()));
            if (stickerStatus == null) {
                result = true;
                break;
            } else if (stickerStatus.equals("0") || stickerStatus.equals("3")) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // For example, 12 stickers give 17 items, with positions 12–16 as footers.
        return getStickerCount() + extraCount;
    }

    private int getStickerCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * When extraCount is not zero, any position at or past the sticker count maps to null.
     */
    public Sticker toDataPosition(int pos) {
        if (extraCount != 0 && pos >= getStickerCount()) {
            return null;
        }
        return items.get(pos);
    }

    @Override
    public int getItemViewType(int pos) {
        // Only position 0 is checked for the reserved ids; the same ids elsewhere are laid out as
        // normal cells.
        if (pos == 0 && getStickerCount() > 0) {
            Sticker sticker = toDataPosition(pos);
            // -4097: ashcan cell
            if (sticker != null && sticker.getResId() == -4097) {
                return 4;
            }
            // -4099: one-key download cell
            if (sticker != null && sticker.getResId() == -4099) {
                return 3;
            }
        }
        int stickerCount = getStickerCount();
        // With 12 stickers, position 12 gives 2 (footer) and position 11 gives 1.
        return extraCount != 0 && pos >= stickerCount ? 2 : 1;
    }

    class StickerViewHolder extends LayerInfo {
        protected ImageView thumbView;
        protected ImageView pressedView;
        protected ImageView downloadIcon;
        protected ImageView newBadge;
        protected RelativeLayout downloadLayout;
        protected ImageView lockIcon;
        protected ImageView bgmIcon;
        protected ImageView magicIcon;
        protected ProgressBar progressBar;


        public StickerViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.iv_sticker);
            pressedView = view.findViewById(R.id.iv_sticker_pressed);
            downloadIcon = view.findViewById(R.id.iv_yun);
            newBadge = view.findViewById(R.id.iv_sticker_new);
            downloadLayout = view.findViewById(R.id.pb_download);
            lockIcon = view.findViewById(R.id.iv_lock);
            bgmIcon = view.findViewById(R.id.iv_bgm);
            magicIcon = view.findViewById(R.id.iv_sound_magic);
            progressBar = view.findViewById(R.id.sticker_progress);
            int width = 0;
            width = AppConfig.getInstance().displayWidth / 6;
            RelativeLayout.LayoutParams tv = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            // The thumbnail is inset by dp18 and the pressed frame by dp10, so the frame is larger
            // than the thumbnail and shows around it.
            tv.width = width - Dimen.dp18;
            tv.height = width - Dimen.dp18;
            thumbView.setLayoutParams(tv);

            RelativeLayout.LayoutParams pv = (RelativeLayout.LayoutParams) pressedView.getLayoutParams();
            pv.width = width - Dimen.dp10;
            pv.height = width - Dimen.dp10;
            pressedView.setLayoutParams(pv);
        }

        @Override
        public void bindData(int position, Object data, int eventType) {
            bindSticker(position, (Sticker) data, eventType);
        }

        @Override
        public void bindView(int position) {
            downloadLayout.setVisibility(View.GONE);
        }

        public void bindSticker(int position, Sticker sticker, int eventType) {
            if (sticker == null) {
                return;
            }

            // A fake sticker shows the placeholder and download icon, and a click only shows a
            // network error toast. Its status is written as "0", so hasPendingDownload counts it.
            if (sticker != null && sticker.isFakeSticker()) {
                thumbView.setImageResource(R.drawable.default_big);
                pressedView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.INVISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(v -> onEmptyClick(v));
                stickerManager.putStickerName(Integer.valueOf(sticker.getResId()), "0");
                return;
            }

            // Caches the sticker object in the manager on its first bind, keyed by res id.
            if (stickerManager.getStickerById(Integer.valueOf(sticker.getResId())) == null) {
                stickerManager.putStickerById(Integer.valueOf(sticker.getResId()), sticker);
            }

            if (sticker.getResThumb() != null) {
                boolean isOnline = sticker.getResThumb().startsWith("http");
                thumbView.setTag(R.id.extra_tag_sticker, sticker.getResThumb());
                String imgUriPath = sticker.getResThumb();
                if (isOnline) {
                    int id = sticker.getResId();
                    if (StickerUtils.isStickerInMenu(id)) {
                        imgUriPath = "file:///android_asset/" + SceneFileUtils.findThumbPath(context, id, "sticker/" + id + ".bundle/");
                    }

                } else {
                    imgUriPath = "file:///android_asset/" + sticker.getResThumb();
                }

                imgUriPath = ShopApiManager.addCdnSuffix(context, imgUriPath);
                loadThumb(imgUriPath);
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(v -> onItemClick(sticker, v));

            // Status mapping: null or "0" shows the download icon, "3" the download_failed icon,
            // and "1" the progress layout; any other value, "2" included, hides both.
            String stickerStatus = stickerManager.getStickerName(Integer.valueOf(sticker.getResId()));
            if (stickerStatus != null) {
                if (stickerStatus.equals("0")) {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setImageResource(R.drawable.icon_sticker_download);
                } else if (!TextUtils.isEmpty(stickerStatus) && stickerStatus.equals("3")) {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setImageResource(R.drawable.download_failed);
                } else if (!TextUtils.isEmpty(stickerStatus) && stickerStatus.equals("1")) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);

                } else {
                    downloadLayout.setVisibility(View.INVISIBLE);
                    downloadIcon.setVisibility(View.INVISIBLE);

                }
            } else {
                downloadLayout.setVisibility(View.INVISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.icon_sticker_download);

            }

            // stickerManager.selectedIndex holds a res id. When it matches, the pressed frame
            // shows, the sticker is pushed into the manager-package StickerManager, and this
            // holder becomes selectedHolder.
            if (stickerManager.selectedIndex == sticker.getResId()) {
                StickerManager.getInstance().setSticker(sticker);
                pressedView.setVisibility(View.VISIBLE);
                pressedView.clearAnimation();
                selectedHolder = this;
            } else {
                pressedView.setVisibility(View.GONE);
            }
            // A recommended sticker shows its pressed frame with a pulsing alpha animation, even
            // when the check above hid it. It must be recommended for this res id and for the
            // adapter's selectedIndex scene, and the entry must be enabled.
            SpecialSticker so = stickerManager.getSpecialSticker("recommend");
            if (so != null && so.isRecommendSticker(sticker.getResId()) && so.isRecommendScene(getSelectedIndex()) && so.isEnable()) {
                pressedView.setVisibility(View.VISIBLE);
                pressedView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.recommend_sticker_alpha));
            }

            // When nothing is selected (-1), each bind drops any held selectedHolder.
            if (stickerManager.selectedIndex == -1) {
                selectedHolder = null;
            }

            // The lock icon shows only when the sticker needs a lock and its id string is in
            // unlockedStickers.
            if (sticker.isNeedLockSticker() && stickerManager.unlockedStickers.contains("" + sticker.getResId())) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            // The badge shows only when isNew > 0 and the sticker has not been marked seen;
            // onItemClick marks it seen.
            if (sticker.getIsNew() > 0) {
                if (stickerStore.isUnseen("sticker_new_icon_", sticker.getResId())) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.GONE);
                }
            } else {
                newBadge.setVisibility(View.GONE);
            }

            // The bgm icon shows when bgmType is 1 or the id string is in bmgStickers.
            if (sticker.getBgmType() == 1 || stickerManager.bmgStickers.contains(sticker.getResId() + "")) {
                bgmIcon.setVisibility(View.VISIBLE);
            } else {
                bgmIcon.setVisibility(View.GONE);
            }

            if (sticker.getMagicType() == 1) {
                magicIcon.setVisibility(View.VISIBLE);
            } else {
                magicIcon.setVisibility(View.GONE);
            }
        }

        private void onEmptyClick(View v) {
            ToastUtils.showShortRes(context, R.string.common_network_error);
        }

        /**
         * Tapping the selected sticker again does nothing. A null status is stored as "0", so a
         * first tap starts a download. Status "0" or "3" leads to the download path, "2" to
         * selection, and "1" or any other value only clears the badge and frame.
         */
        private void onItemClick(Sticker sticker, View v) {
            if (stickerManager.selectedIndex == sticker.getResId()) {
                return;
            }
            if (newBadge.getVisibility() == View.VISIBLE) {
                newBadge.setVisibility(View.GONE);
                stickerStore.markSeen("sticker_new_icon_", sticker.getResId());
            }
            Integer stickerId = sticker.getResId();
            String stickerState = stickerManager.getStickerName(stickerId);
            if (stickerState == null) {
                stickerManager.putStickerName(stickerId, "0");
                stickerState = "0";
            }
            SpecialSticker so = stickerManager.getSpecialSticker("recommend");
            // The recommend entry is dropped unless its sticker message exists and is enabled.
            if (so != null && !(so.getStickerMessage() != null && so.getStickerMessage().isEnable())) {
                stickerManager.putSpecialSticker(null, "recommend");
                pressedView.setVisibility(View.GONE);
                pressedView.clearAnimation();
            }
            pressedView.setVisibility(View.GONE);
            pressedView.clearAnimation();
            StatApi.onFirebaseLog("Sticker Item onClick");
            if (stickerState.equals("0") || stickerState.equals("3")) {
                if (!UrlUtils.isConnected(StickerAdapter.this.context)) {
                    // The failure report runs on TaskExecutor, while the toast shows on the
                    // calling thread.
                    TaskExecutor.getInstance().execute(() -> reportNetworkError());
                    ToastUtils.showShortRes(StickerAdapter.this.context, R.string.common_network_error);
                    return;
                } else if (BZFileUtil.getDataDirLeftSpace() < 10L) {
                    if (storageDialog == null) {
                        storageDialog = new StorageFullDialog(StickerAdapter.this.context);
                    }
                    if (!storageDialog.isShowing()) {
                        storageDialog.show();
                    }
                    StatApi.onFirebaseLog("BZFileUtil.getDataDirLeftSpace=" + BZFileUtil.getDataDirLeftSpace());
                    StatApi.onFirebaseRecordException(new RuntimeException("No storage"));
                    return;
                }
                // The cell switches to the progress view at once, and keeps it until a later bind
                // redraws it from the stored status.
                downloadIcon.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if (actionListener != null) {
                    actionListener.onStickerDownload(sticker);
                }

            } else if (stickerState.equals("2")) {
                // The previously selected cell is not rebound, so its frame is hidden here
                // directly.
                if (selectedHolder != null) {
                    selectedHolder.pressedView.setVisibility(View.GONE);
                }
                selectedHolder = this;
                stickerManager.selectedIndex = sticker.getResId();
                downloadIcon.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                pressedView.setVisibility(View.VISIBLE);
                pressedView.clearAnimation();

                // The makeup flag is sent before the selection callback.
                if (sticker.isMakeupSticker()) {
                    actionListener.onMakeupChanged(true);
                } else {
                    actionListener.onMakeupChanged(false);

                }

                if (actionListener != null) {
                    // Passes the adapter's selectedIndex, not the sticker's res id that was just
                    // stored.
                    actionListener.onStickerSelected(sticker, selectedIndex);
                }
            }
        }

        private static void reportNetworkError() {
            StatApi.onFirebaseLog("NetUtils.isConnected false");
            StatApi.onFirebaseRecordException(new RuntimeException("Network Error"));
        }

        /**
         * Generic so the same loader takes a URL string or a drawable resource id. Priority is
         * HIGH only when cacheLimit equals the adapter's selectedIndex.
         */
        protected <Res> void loadThumb(Res res) {
            ImageLoader.with(context)
                    .load(res)
                    .apply(new RequestOptions().placeholder(R.drawable.default_big).priority(stickerManager.cacheLimit == selectedIndex ? Priority.HIGH : Priority.LOW).centerCrop())
                    .into(thumbView);
        }
    }

    /**
     * A spacer cell: its data is always null and it binds nothing.
     */
    static class FooterViewHolder extends LayerInfo {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int pos) {
        }
        @Override
        public void bindData(int position, Object data, int eventType) {
            bindSticker(position, (Sticker) data, eventType);
        }
        public void bindSticker(int position, Sticker sticker, int eventType) {

        }
    }

    /**
     * Reuses the sticker cell layout with all state views hidden; a click only calls
     * onExtraItemClick.
     */
    class AshcanViewHolder extends StickerViewHolder {

        public AshcanViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position) {
            super.bindView(position);
        }

        @Override
        public void bindData(int position, Object data, int eventType) {
            bindSticker(position, (Sticker) data, eventType);
        }

        @Override
        public void bindSticker(int position, Sticker sticker, int eventType) {
            hideStateViews();
            loadThumb(R.drawable.sticker_page_ashcan);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onExtraItemClick();
                    }
                }
            });
        }

        protected void hideStateViews() {
            pressedView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the enabled or disabled one-key icon depending on hasUnlockableSticker, computed at
     * bind time.
     */
    class OneKeyViewHolder extends AshcanViewHolder {

        public OneKeyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position) {
            super.bindView(position);
        }

        @Override
        public void bindData(int position, Object data, int eventType) {
            bindSticker(position, (Sticker) data, eventType);
        }

        @Override
        public void bindSticker(int position, Sticker sticker, int eventType) {
            hideStateViews();
            boolean stickerEnable = hasUnlockableSticker();
            loadThumb(getOneKeyIcon(stickerEnable));

            // The click keeps stickerEnable as it was at bind time, while hasPendingDownload is
            // checked again at the moment of the click.
            itemView.setOnClickListener(view -> onOneKeyClick(sticker, stickerEnable, view));
        }

        private void onOneKeyClick(Sticker sticker, boolean stickerEnable, View view) {
            // A fake one-key entry, or any fake sticker in the list, shows a network error toast
            // instead of downloading.
            if (("fake_one_key_download".equals(sticker.getResThumb()))
                    || hasFakeSticker()) {
                ToastUtils.showShortRes(context, R.string.common_network_error);
                return ;
            }
            if (stickerEnable && hasPendingDownload()) {
                if (actionListener != null) {
                    actionListener.onOneKeyDownload(selectedIndex);
                }
            }
        }

        private int getOneKeyIcon(boolean stickerEnable) {
            return stickerEnable ? R.drawable.sticker_page_onekey_download : R.drawable.sticker_page_onekey_download_disable;
        }
    }

    /**
     * Callbacks from the grid. Downloads and selection come from normal cells; onOneKeyDownload
     * and onExtraItemClick come from the special cells.
     */
    public interface StickerActionListener {

        void onStickerDownload(Sticker sticker);

        void onStickerSelected(Sticker sticker, int index);

        void onOneKeyDownload(int pos);

        void onExtraItemClick();

        void onMakeupChanged(boolean i);

    }
}
