/*
 * Feeds a RecyclerView row of scene icons, one per Scene in the list it is given, each with a
 * pressed or selected look and an optional new badge. Binding picks the icon source from the scene
 * name or icon value. "HOT", "MY" and an icon of "NULL" use bundled drawables; any other scene
 * shows a placeholder until ThumbnailCache delivers its thumbnail. Every icon goes through
 * buildStateDrawable, which pairs the colour bitmap for pressed or selected with a faded grayscale
 * copy for the resting state. The adapter keeps one selected position, moved by a tap or by
 * selectScene, and StickerPreferences remembers which scenes' new badges have been cleared.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.Dimen;
import com.cydelor.fresbo.thumb.ThumbnailCache;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.sticker.server.response.Scene;

import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneViewHolder> {
    private Context context;
    private OnSceneClickListener listener;
    private List<Scene> scenes;
    private StickerPreferences preferences;
    /**
     * Starts at 1, so the second item is drawn selected before any tap or selectScene call.
     */
    private int selectedPosition = 1;

    public SceneAdapter(Context context, List<Scene> scenes) {
        this.context = context;
        this.scenes = scenes;
        preferences = StickerPreferences.getInstance(context.getApplicationContext());
    }

    public SceneAdapter setOnSceneClickListener(OnSceneClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene_layout, parent, false);
        // Every item root gets a fixed dp50 square, whatever size the inflated layout declares.
        int d = Dimen.dp50;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(d, d);
        view.setLayoutParams(params);
        return new SceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SceneAdapter.SceneViewHolder holder, int position) {
        Scene scene = scenes.get(position);
        int icon_width = Dimen.dp35;
        // The icon size steps with displayWidth: at most 480 gives dp25, 481 to 1080 gives dp30,
        // and above that dp35.
        if (AppConfig.getInstance().displayWidth <= 480){
            icon_width = Dimen.dp25;
        } else if (AppConfig.getInstance().displayWidth > 480 && AppConfig.getInstance().displayWidth <= 1080){
            icon_width = Dimen.dp30;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(icon_width, icon_width);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.iconView.setLayoutParams(params);
        String iconPath = ShopApiManager.addCdnSuffix(context, scene.getSceneIcon());
        // The path is stored as the view's tag so the asynchronous thumbnail callback can tell
        // whether this recycled view still shows the same scene.
        holder.iconView.setTag(iconPath);
        holder.iconView.setImageResource(R.drawable.default_big);
        if ("HOT".equals(scene.getSceneName())) {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.hot_sticker);
            StateListDrawable drawable = buildStateDrawable(thumb);
            holder.iconView.setImageDrawable(drawable);
        } else if ("MY".equals(scene.getSceneName())) {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.my_sticker);
            StateListDrawable drawable = buildStateDrawable(thumb);
            holder.iconView.setImageDrawable(drawable);
        } else if ("NULL".equals(scene.getSceneIcon())) {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.stickers_error_choosing);
            StateListDrawable drawable = buildStateDrawable(thumb);
            holder.iconView.setImageDrawable(drawable);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.stickers_error_choosing);
            StateListDrawable error = buildStateDrawable(thumb);
            holder.iconView.setImageDrawable(error);
            // The error drawable stays up as a placeholder. The thumbnail replaces it only if a
            // bitmap arrived and the view's tag still equals the requested path, so a view rebound
            // to another scene meanwhile keeps its newer icon.
            ThumbnailCache.getInstance().loadThumb(context.getApplicationContext(), iconPath, (bitmap, tag) -> {
                String holderTag = (String) holder.iconView.getTag();
                if (bitmap != null && holderTag.equals(tag)) {
                    StateListDrawable ok = buildStateDrawable(bitmap);
                    holder.iconView.setImageDrawable(ok);

                }
            });
        }
        // The lambda captures the bound position. Tapping the item that is already selected does
        // nothing. Otherwise the new item is marked selected directly, the listener is told, and
        // only the old row is rebound so it loses its selected look.
        holder.itemView.setOnClickListener(view -> {
                    if (selectedPosition == position)
                        return;
                    int old = selectedPosition;
                    selectedPosition = position;
                    holder.iconView.setSelected(true);
                    if (listener != null)
                        listener.onSceneClick(view, position);
                    notifyItemChanged(old);
                }
        );

        // Set on every bind because recycled views carry the selected flag of their previous item.
        holder.iconView.setSelected(selectedPosition == position);

        // The badge shows only while the scene is flagged new and its "scene_new_icon_" key has
        // not been cleared by selectScene.
        if (scene.getIsNew() > 0 && preferences.isUnseen("scene_new_icon_", scene.getSceneId())) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new ARGB_8888 bitmap and leaves the input untouched. Each pixel's colour channels
     * are replaced by one weighted sum while its alpha byte is kept.
     */
    public Bitmap toGrayscale(Bitmap sharpenBitmap) {
        int width = sharpenBitmap.getWidth();
        int height = sharpenBitmap.getHeight();
        int[] pixels = new int[width * height];
        sharpenBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int index = i * width + j;
                int pix = pixels[index];
                int redpix = (pix & 0x00ff0000) >> 16;
                int greenpix = (pix & 0x0000ff00) >> 8;
                int bluepix = pix & 0x000000ff;
                // The result is truncated to an int. Example: 0xFF804020 gives 128*0.3 + 64*0.59 +
                // 32*0.11 = 79.68, so 79 (0x4F) and the pixel becomes 0xFF4F4F4F.
                int graypix = (int) ((float) redpix * 0.3 + (float) greenpix * 0.59 + (float) bluepix * 0.11);
                // 保留原像素的透明度
                graypix = (pix & 0xff000000) | (graypix << 16) | (graypix << 8) | graypix;
                pixels[index] = graypix;
            }
        }
        Bitmap grayBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        grayBm.setPixels(pixels, 0, width, 0, 0, width, height);
        return grayBm;
    }

    /**
     * Pressed and selected states show the original colour bitmap, and every other state shows the
     * grayscale copy drawn with reduced alpha.
     */
    public StateListDrawable buildStateDrawable(Bitmap bitmap) {
        Bitmap grayBm = toGrayscale(bitmap);
        Bitmap strokeBm = drawStroke(grayBm);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), bitmap));
        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), bitmap));
        // The empty state set matches any state, and StateListDrawable uses the first match, so
        // this entry must stay last or it would hide the pressed and selected ones.
        drawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), strokeBm));
        return drawable;
    }

    private Bitmap drawStroke(Bitmap bitmap) {
        Bitmap strokeBm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Draws the grayscale bitmap onto a transparent canvas with lowered alpha, giving a faded
        // copy of the same size.
        paint.setAlpha(0x5A);
        Canvas canvas = new Canvas(strokeBm);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return strokeBm;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    /**
     * Clears the scene's new badge for good, then rebinds every row so both the badge and the
     * selection change show.
     */
    public void selectScene(int position) {
        //移除已选中场景展示的new标识
        preferences.markSeen("scene_new_icon_", scenes.get(position).getSceneId());
        selectedPosition = position;
        notifyDataSetChanged();
    }

    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView newBadge;

        public SceneViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_sticker);
            newBadge = view.findViewById(R.id.iv_new);
        }
    }

    public interface OnSceneClickListener {
        void onSceneClick(View view, int position);
    }
}
