/*
 * Shows a horizontal strip of suggested games over the bottom of the Activity window.
 * createGuessYouLike adds the hidden overlay once, show sets visible and, when host enables the
 * feature, loads the list through GameListLoader. On success, on the main thread, the list is copied
 * into games, the overlay is made visible unless hidden since, and a fresh GuessYouLikeAdapter is set
 * on a list view made earlier. A config
 * change while visible creates the overlay if it is missing, and tapping an item jumps to that
 * game.
 */
package com.vallavan.lib.leto.api.mgc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.config.ConfigListener;
import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.interfaces.ValueStore;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.loader.GameListLoader;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

import java.util.ArrayList;
import java.util.List;

@ApiModule(names = {
        "createGuessYouLike",
        "GuessYouLike_show",
        "GuessYouLike_hide",
        "GuessYouLike_destroy"
})
public class GuessYouLikeApi extends AbsModule implements ConfigListener {
    private GameInfo host;

    public GuessYouLikeApi(Context context, GameInfo host) {
        super(context);
        this.host = host;
        // Registers for config changes so onConfigChanged can react once settings arrive after
        // show.
        this.host.addConfigListener(this);
    }

    // Inflated strip attached to the decor view; null before creation and after destroy.
    View overlay;
    // Assigned only in ensureOverlay, so setupAdapter needs ensureOverlay to have run first.
    RecyclerView recyclerView;
    GuessYouLikeAdapter adapter;
    // Last visibility the game asked for; onConfigChanged uses it to decide whether to build the
    // overlay.
    boolean visible = false;
    List<GameModel> games = new ArrayList<>();

    public void createGuessYouLike(String appId, String params, ValueStore onResult) {
        try {

            // Throwable is caught so a missing layout or a non-Activity context replies code 1
            // instead of crashing.
            ensureOverlay();

            onResult.setValue(buildResult(appId, 0, null));
        } catch (Throwable e) {
            onResult.setValue(buildResult(appId, 1, null));
        }
    }


    public void destroy(String appId, String params, ValueStore onResult) {
        if (overlay != null) {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            // The overlay is always added to the decor view, so its parent is a ViewGroup here.
            parent.removeView(overlay);
        }
        // Clearing the reference lets a later createGuessYouLike build a new overlay.
        overlay = null;
        visible = false;
        onResult.setValue(buildResult(appId, 0, null));
    }


    public void hide(String appId, String params, ValueStore onResult) {
        // GONE frees the strip's layout space; a load that completes afterwards leaves it hidden.
        visible = false;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        onResult.setValue(buildResult(appId, 0, null));
    }

    public void show(String appId, String params, ValueStore onResult) {
        visible = true;
        // show does not create the overlay, so if it is absent a completed load only rebuilds the
        // adapter when a list view was created earlier.
        if (visible && host.isGuessYouLikeEnabled()) {
            loadGames();
        }
        onResult.setValue(buildResult(appId, 0, null));
    }

    private void ensureOverlay() {
        if(overlay == null){

            // Adding to the decor view places the strip above the whole Activity content.
            ViewGroup rootView = (ViewGroup) (((Activity) context).getWindow().getDecorView());

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.leftMargin = DensityUtil.dip2px(context, 10f);
            lp.rightMargin = DensityUtil.dip2px(context, 10f);
            // Fixed 121dp height from DensityUtil; the 10dp side margins keep it off the screen
            // edges.
            lp.height = DensityUtil.dip2px(context, 121f);
            overlay = View.inflate(context, MResource.getIdByName(context, "R.layout.leto_game_layout_guess_you_like"), null);
            recyclerView = overlay.findViewById(MResource.getIdByName(context, "R.id.listView"));
            // Stays hidden until a game list has loaded.
            overlay.setVisibility(View.GONE);
            // One row scrolling horizontally.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // 1. 获得最顶层的布局容器
            rootView.addView(overlay, lp);
        }
    }

    private void loadGames(){
        GameListLoader.load(context, host.getAppId(), new GameListLoader.Callback() {
            @Override
            public void onSuccess(final List<GameModel> lists) {
                // Loader callbacks may arrive off the main thread, and views must be touched only
                // on it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty list is refilled in place; otherwise the reference is replaced by
                        // the loader's list.
                        if(games != null && games.size() > 0){
                            games.clear();
                            games.addAll(lists);
                        }else{
                            games = lists;
                        }
                        if(overlay != null && visible){
                            overlay.setVisibility(View.VISIBLE);
                        }
                        // Builds a new adapter on every load instead of notifying the old one.
                        if(recyclerView != null){
                            setupAdapter();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    private void setupAdapter(){
        adapter = new GuessYouLikeAdapter(context, games);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigChanged() {
        // Creates the overlay only; it stays hidden until show triggers a load.
        if(visible && host.isGuessYouLikeEnabled()){
            ensureOverlay();
        }
    }

    public class GuessYouLikeAdapter extends RecyclerView.Adapter {
        /**
         * List shared with the enclosing class's games when the adapter is built.
         */
        List<GameModel> games;
        public Context context;

        public GuessYouLikeAdapter(Context context, List<GameModel> games) {
            this.context = context;
            this.games = games;
        }


        @NonNull
        @Override
        public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View localview = View.inflate(context, MResource.getIdByName(context, "R.layout.leto_game_item_guess_you_like_game"), null);
            return new GameViewHolder(localview);

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions come from getItemCount, so they index directly into games.
            final GameModel model = games.get(position);
            final GameViewHolder realHolder = (GameViewHolder) holder;
            realHolder.nameView.setText(model.getName());
            // 防止destroy时还有Glide加载单独抛异常
            if (!BaseAppUtil.isDestroy((Activity) context)) {
                GlideUtil.loadRoundedCornerWithBorder(context, model.getIcon(), realHolder.iconView, 4,2, Color.parseColor("#ffffff"));
            }
            realHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the tapped game from this host game and tags the launch with the
                    // GUESS_YOU_LIKE scene.
                    Leto.getInstance().jumpGameWithGameInfo(context, host.getAppId(), String.valueOf(model.getId()), model, LetoScene.GUESS_YOU_LIKE, null);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty strip.
            return games == null ? 0 : games.size();
        }

        @Override
        public long getItemId(int i) {
            // Item ids are just positions, not game ids.
            return i;
        }

        class GameViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public View root;

            public GameViewHolder(View localview) {
                super(localview);
                // Views are found through MResource name lookups rather than compiled R ids.
                nameView = localview.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));
                iconView = localview.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
                root = localview;
            }
        }
    }
}
