/*
 * Renders a game-center feed where each data item is a list of one or two GameInfo entries, with
 * an optional header view first and a loading footer last. toDataPosition maps adapter positions
 * to indexes in cards, allowing for the header. The footer row exists only while loadingMore is
 * false. Two-column rows check gameIds against HistoryGameDao to show a lock overlay for unplayed
 * games, and they record each overlaid game's data index in positionById so removeGameId and
 * notifyPositionsChanged can refresh that row later. Clicks reach OnGameClickListener with a
 * 1-based position tag such as "3" or "3_2".
 */
package com.zalteto.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.model.GameCenterConfig;
import com.zalteto.model.GameHistory;
import com.zalteto.model.GameInfo;
import com.zalteto.db.HistoryGameDao;
import com.zalteto.utils.CacheManager;
import com.zalteto.utils.ClickUtils;
import com.zalteto.utils.Logger;
import com.zalteto.view.UpTextView;
import com.zalteto.view.widget.CardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAdapter extends RecyclerView.Adapter {
    /**
     * Each inner list is one row with one or two games. appendCards calls addAll on this list, so
     * the list passed to setCards must accept additions.
     */
    private List<List<GameInfo>> cards;
    /**
     * Games that may show a lock overlay. removeGameId removes entries from this list in place.
     */
    private List<String> gameIds;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Footer state as listed above the footer branch of onBindViewHolder. It is reset to 0 when
     * finishLoadMore re-inserts the footer.
     */
    private int footState = 0;
    /**
     * Enables the attach animation in onViewAttachedToWindow. setHeaderView forces it back on.
     */
    private boolean animateItems = true;
    private View headerView;
    private Typeface typeface;
    /**
     * While true, the footer row is left out of getItemCount. finishLoadMore sets it for 500 ms.
     */
    private boolean loadingMore = false;
    /**
     * A click on a game in this list goes to onGameClickWithFlag with false instead of
     * onGameClick.
     */
    private List<String> lockedIds;
    /**
     * Maps a gameId to the data index (not the adapter position) of a row whose lock overlay was
     * shown. It is filled only while binding and emptied by setGameIds.
     */
    private Map<String, Integer> positionById;
    /**
     * Replaces the unlock text on lock overlays, but only when the cached config has a non-empty
     * notice.
     */
    private String notice;

    public GameAdapter(Context context) {
        this.context = context;
        try {
            // When the font asset can't be loaded, typeface stays null.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/WenYue-XinQingNianTi-NC-W8_2.ttf");
        } catch (Exception e) {
        }
        // The config is read once, here, so a notice that changes later is not picked up by this
        // adapter.
        GameCenterConfig gameCenterConfig = (GameCenterConfig) CacheManager.getInstance(StartGame.getContext()).get("GAME_CENTER_CONFIG");
        if (gameCenterConfig != null && !TextUtils.isEmpty(gameCenterConfig.notice)) {
            this.notice = gameCenterConfig.notice;
        }
    }

    public void setCards(List<List<GameInfo>> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public void setGameIds(List<String> gameIds) {
        this.gameIds = gameIds;
        // Starting a new map drops the indexes recorded by earlier binds, so removeGameId finds an
        // id only after the rows have been bound again.
        positionById = new HashMap<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty cards list gives zero rows, with no header and no footer. Example: 5
        // cards with a header and not loading gives 5 + 1 + 1 = 7.
        if (cards != null && cards.size() > 0) {
            int count = cards.size();
            if (headerView != null) {
                count += 1;
            }
            return !loadingMore ? count + 1 : count;
        }
        return 0;
    }

    // 1001 header, 1002 horizontal card, 1003 two-column card, 1004 footer
    @Override
    public int getItemViewType(int position) {
        try {
            if (headerView != null && position == 0) {
                return 1001;
            }
            // The footer is the last row: index cards.size() + 1 with a header, or cards.size()
            // without one. For example, 5 cards with a header put the footer at 6.
            if (!loadingMore) {
                if (headerView != null && position == cards.size() + 1) {
                    return 1004;
                } else if (headerView == null && position == cards.size()) {
                    return 1004;
                }
            }
            // A one-game card of type "1" uses the horizontal layout. Any other one-game card uses
            // the two-column layout with its right half hidden. Two games give 1003. Any other
            // size, or an exception, falls through to 0.
            if (cards.get(toDataPosition(position)) != null && cards.get(toDataPosition(position)).size() == 1) {
                if ("1".equals(cards.get(toDataPosition(position)).get(0).type)) {
                    return 1002;
                }
                return 1003;
            } else if (cards.get(toDataPosition(position)) != null && cards.get(toDataPosition(position)).size() == 2) {
                return 1003;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            int viewType = getItemViewType(position);
            // For the footer this index is computed but never used, because only the card branches
            // read it.
            final int dataPosition = toDataPosition(position);
            switch (viewType) {
                case 1002:
                    final CardHorizontalViewHolder cardHorizontalViewHolder = (CardHorizontalViewHolder) holder;
                    // Horizontal cards show only the first game of the row.
                    final GameInfo horizontalGameInfo = cards.get(dataPosition).get(0);
                    Glide.with(context).load(horizontalGameInfo.coverUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.mipmap.image_cover_horizontal)).into(cardHorizontalViewHolder.image);
                    Glide.with(context).load(horizontalGameInfo.iconUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.mipmap.image_game_icon)).into(cardHorizontalViewHolder.icon);
                    // Without a hot URL the badge is hidden, so a recycled holder doesn't keep the
                    // previous game's badge.
                    if (!TextUtils.isEmpty(horizontalGameInfo.hotUrl)) {
                        Glide.with(context).load(horizontalGameInfo.hotUrl).into(cardHorizontalViewHolder.hotBadge);
                        cardHorizontalViewHolder.hotBadge.setVisibility(View.VISIBLE);
                    } else {
                        cardHorizontalViewHolder.hotBadge.setVisibility(View.GONE);
                    }
                    cardHorizontalViewHolder.name.setText(horizontalGameInfo.name);
                    cardHorizontalViewHolder.starText.setText(horizontalGameInfo.starText);
                    cardHorizontalViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click goes on only when ClickUtils.isFastClick returns true.
                            if (!ClickUtils.isFastClick(view)) {
                                return;
                            }
                            if (listener != null) {
                                // The tag is the 1-based data index; for example, dataPosition 2
                                // sends "3".
                                listener.onGameClick(horizontalGameInfo, dataPosition + 1 + "");
                                // The press animation runs only when a listener is set, together
                                // with the callback.
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_click_animation);
                                cardHorizontalViewHolder.container.clearAnimation();
                                cardHorizontalViewHolder.container.startAnimation(animation);
                            }
                        }
                    });
                    break;
                case 1003:
                    final CardQuadrateViewHolder cardQuadrateViewHolder = (CardQuadrateViewHolder) holder;
                    final GameInfo leftGameInfo = cards.get(dataPosition).get(0);
                    Glide.with(context).load(leftGameInfo.coverUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.mipmap.image_cover)).into(cardQuadrateViewHolder.leftImage);
                    if (!TextUtils.isEmpty(leftGameInfo.hotUrl)) {
                        Glide.with(context).load(leftGameInfo.hotUrl).into(cardQuadrateViewHolder.leftHot);
                        cardQuadrateViewHolder.leftHot.setVisibility(View.VISIBLE);
                    } else {
                        cardQuadrateViewHolder.leftHot.setVisibility(View.GONE);
                    }
                    cardQuadrateViewHolder.leftName.setText(leftGameInfo.name);
                    // Passing a null typeface here leaves the name in the view's default font.
                    try {
                        cardQuadrateViewHolder.leftName.setTypeface(typeface);
                    } catch (Exception e) {

                    }
                    cardQuadrateViewHolder.leftStarText.setText(leftGameInfo.starText);
                    // The lock badge becomes visible only after its image loads and is hidden if
                    // the load fails. Returning false lets Glide still put the drawable into the
                    // target as usual.
                    if (!TextUtils.isEmpty(leftGameInfo.lockUrl)) {
                        Glide.with(context).load(leftGameInfo.lockUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        cardQuadrateViewHolder.leftHotBadge.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        cardQuadrateViewHolder.leftHotBadge.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                }).into(cardQuadrateViewHolder.leftHotBadge);
                    } else {
                        // Hides the badge explicitly so a recycled holder doesn't keep the
                        // previous game's badge.
                        cardQuadrateViewHolder.leftHotBadge.setVisibility(View.GONE);
                    }
                    cardQuadrateViewHolder.leftRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!ClickUtils.isFastClick(view)) {
                                return;
                            }
                            if (listener != null) {
                                // The "_1" suffix marks the left half and "_2" the right. A locked
                                // id is sent with the flag false.
                                if (lockedIds != null && lockedIds.contains(leftGameInfo.gameId)) {
                                    listener.onGameClickWithFlag(leftGameInfo, dataPosition + 1 + "_1", false);
                                } else {
                                    listener.onGameClick(leftGameInfo, dataPosition + 1 + "_1");
                                }
                                cardQuadrateViewHolder.leftCard.clearAnimation();
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_click_animation);
                                cardQuadrateViewHolder.leftCard.startAnimation(animation);
                            }
                        }
                    });
                    // The overlay is shown only for a game that is in gameIds and whose stored
                    // history has status 0 and no user id or last play time. A new HistoryGameDao
                    // is created and queried on every bind of this half.
                    if (gameIds != null && gameIds.size() > 0 && gameIds.contains(leftGameInfo.gameId)) {
                        HistoryGameDao historyGameDao = new HistoryGameDao(context);
                        GameHistory history = historyGameDao.findByGameId(leftGameInfo.gameId);
                        // Assumes findByGameId returns a record for every id in gameIds. A failure
                        // here is swallowed by the outer catch and leaves the rest of the row
                        // unbound.
                        if (history.getStatus() == 0 && TextUtils.isEmpty(history.getUserId()) && TextUtils.isEmpty(history.getLastPlayTime())) {
                            cardQuadrateViewHolder.leftLockRoot.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(notice)) {
                                cardQuadrateViewHolder.leftUnlockText.setText(notice);
                            }
                            // Overlay taps skip the fast-click check and always pass the flag
                            // true.
                            cardQuadrateViewHolder.leftLockRoot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onGameClickWithFlag(leftGameInfo, dataPosition + 1 + "_1", true);
                                    }
                                }
                            });
                            // Stores the data index, so the refresh methods add 1 when a header is
                            // present.
                            positionById.put(leftGameInfo.gameId, dataPosition);
                        } else {
                            cardQuadrateViewHolder.leftLockRoot.setVisibility(View.GONE);
                        }
                    } else {
                        cardQuadrateViewHolder.leftLockRoot.setVisibility(View.GONE);
                    }

                    // A one-game row in the two-column layout hides the right card entirely.
                    if (cards.get(dataPosition).size() < 2) {
                        cardQuadrateViewHolder.rightCard.setVisibility(View.GONE);
                    } else {
                        cardQuadrateViewHolder.rightCard.setVisibility(View.VISIBLE);
                        final GameInfo rightGameInfo = cards.get(dataPosition).get(1);
                        Glide.with(context).load(rightGameInfo.coverUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).placeholder(R.mipmap.image_cover)).into(cardQuadrateViewHolder.rightImage);
                        if (!TextUtils.isEmpty(rightGameInfo.hotUrl)) {
                            Glide.with(context).load(rightGameInfo.hotUrl).into(cardQuadrateViewHolder.rightHot);
                            cardQuadrateViewHolder.rightHot.setVisibility(View.VISIBLE);
                        } else {
                            cardQuadrateViewHolder.rightHot.setVisibility(View.GONE);
                        }
                        cardQuadrateViewHolder.rightName.setText(rightGameInfo.name);
                        try {
                            cardQuadrateViewHolder.rightName.setTypeface(typeface);
                        } catch (Exception e) {

                        }
                        cardQuadrateViewHolder.rightStarText.setText(rightGameInfo.starText);
                        if (!TextUtils.isEmpty(rightGameInfo.lockUrl)) {
                            Glide.with(context).load(rightGameInfo.lockUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            cardQuadrateViewHolder.rightHotBadge.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            cardQuadrateViewHolder.rightHotBadge.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    }).into(cardQuadrateViewHolder.rightHotBadge);
                        } else {
                            cardQuadrateViewHolder.rightHotBadge.setVisibility(View.GONE);
                        }
                        cardQuadrateViewHolder.rightRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!ClickUtils.isFastClick(view)) {
                                    return;
                                }
                                if (listener != null) {
                                    if (lockedIds != null && lockedIds.contains(rightGameInfo.gameId)) {
                                        listener.onGameClickWithFlag(rightGameInfo, dataPosition + 1 + "_2", false);
                                    } else {
                                        listener.onGameClick(rightGameInfo, dataPosition + 1 + "_2");
                                    }
                                    cardQuadrateViewHolder.rightCard.clearAnimation();
                                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_click_animation);
                                    cardQuadrateViewHolder.rightCard.startAnimation(animation);
                                }
                            }
                        });
                        // Uses the same lock rules as the left half, with its own DAO lookup and
                        // the "_2" tag.
                        if (gameIds != null && gameIds.size() > 0 && gameIds.contains(rightGameInfo.gameId)) {
                            HistoryGameDao historyGameDao = new HistoryGameDao(context);
                            GameHistory history2 = historyGameDao.findByGameId(rightGameInfo.gameId);
                            if (history2.getStatus() == 0 && TextUtils.isEmpty(history2.getUserId()) && TextUtils.isEmpty(history2.getLastPlayTime())) {
                                cardQuadrateViewHolder.rightLockRoot.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(notice)) {
                                    cardQuadrateViewHolder.rightUnlockText.setText(notice);
                                }
                                cardQuadrateViewHolder.rightLockRoot.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (listener != null) {
                                            listener.onGameClickWithFlag(rightGameInfo, dataPosition + 1 + "_2", true);
                                        }
                                    }
                                });
                                positionById.put(rightGameInfo.gameId, dataPosition);
                            } else {
                                cardQuadrateViewHolder.rightLockRoot.setVisibility(View.GONE);
                            }
                        } else {
                            cardQuadrateViewHolder.rightLockRoot.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1004:
                    FootViewHolder footViewHolder = (FootViewHolder) holder;
                    // Clears any running spin first, so a recycled footer doesn't keep rotating in
                    // states other than 1.
                    footViewHolder.loadingIcon.clearAnimation();
                    // 0 arrow, 1 loading, 2 end of list
                    switch (footState) {
                        case 0:
                            footViewHolder.arrowPage.setVisibility(View.VISIBLE);
                            footViewHolder.endPage.setVisibility(View.GONE);
                            footViewHolder.loadingPage.setVisibility(View.GONE);
                            break;
                        case 1:
                            footViewHolder.arrowPage.setVisibility(View.GONE);
                            footViewHolder.endPage.setVisibility(View.GONE);
                            footViewHolder.loadingPage.setVisibility(View.VISIBLE);
                            // Spins around the icon's centre, one counter-clockwise turn per
                            // second, repeating until the next bind clears it.
                            RotateAnimation rotateAnim = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnim.setDuration(1000);
                            rotateAnim.setInterpolator(new LinearInterpolator());
                            rotateAnim.setRepeatCount(Animation.INFINITE);
                            footViewHolder.loadingIcon.startAnimation(rotateAnim);
                            break;
                        case 2:
                            footViewHolder.arrowPage.setVisibility(View.GONE);
                            footViewHolder.endPage.setVisibility(View.VISIBLE);
                            footViewHolder.loadingPage.setVisibility(View.GONE);
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the field is null. The inflater is created once
        // and reused for every row type.
        if (context == null) {
            context = parent.getContext();
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        View view;
        switch (viewType) {
            case 1001:
                // Every header holder wraps the same headerView instance that was passed to
                // setHeaderView.
                return new HeaderViewHolder(headerView);
            case 1002:
                view = inflater.inflate(R.layout.item_card_horizontal, parent, false);
                return new CardHorizontalViewHolder(view);
            case 1003:
                view = inflater.inflate(R.layout.item_card_quadrate, parent, false);
                return new CardQuadrateViewHolder(view);
            case 1004:
                view = inflater.inflate(R.layout.item_foot_loading, parent, false);
                return new FootViewHolder(view);
            default:
                // Types not listed here, including 0 from getItemViewType, return null.
                return null;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs each time a card or the header is attached, for example when it scrolls back into
        // view. The footer is never animated.
        if (animateItems) {
            if (holder instanceof CardQuadrateViewHolder) {
                CardQuadrateViewHolder viewHolder = (CardQuadrateViewHolder) holder;
                viewHolder.container.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation);
                viewHolder.container.startAnimation(animation);
            } else if (holder instanceof CardHorizontalViewHolder) {
                CardHorizontalViewHolder viewHolder = (CardHorizontalViewHolder) holder;
                viewHolder.container.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation);
                viewHolder.container.startAnimation(animation);
            } else if (holder instanceof HeaderViewHolder) {
                headerView.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_header_animation);
                headerView.startAnimation(animation);
            }
        }
    }

    /**
     * Replacing the list rebinds every row, so the click routing for each game follows the new
     * list.
     */
    public void setLockedIds(List<String> lockedIds) {
        this.lockedIds = lockedIds;
        notifyDataSetChanged();
    }

    /**
     * Refreshes every row that showed a lock overlay, adding 1 for the header; for example, a
     * stored 2 with a header refreshes position 3. Errors are only logged.
     */
    public void notifyPositionsChanged() {
        try {
            if (positionById != null && positionById.size() > 0) {
                for (String s : positionById.keySet()) {
                    int pos = positionById.get(s);
                    notifyItemChanged(headerView != null ? pos + 1 : pos);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * With a header, every position moves back one, so position 1 is card 0. Without a header, the
     * footer position maps to the previous index; for example, with 5 cards the footer at 5 gives
     * 4.
     */
    private int toDataPosition(int position) {
        if (headerView != null) {
            return --position;
        }
        return !loadingMore && position == getItemCount() - 1 ? position - 1 : position;
    }

    /**
     * Removing the id keeps the overlay off on the next bind, and then only that row is refreshed.
     * If the id was never recorded, unboxing the missing value throws, and the catch logs the
     * error and refreshes all rows.
     */
    public void removeGameId(String gameId) {
        try {
            if (gameIds != null && positionById != null) {
                gameIds.remove(gameId);
                int position = positionById.get(gameId);
                notifyItemChanged(headerView != null ? position + 1 : position);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            notifyDataSetChanged();
        }
    }

    /**
     * Both methods receive the game and its position tag. The flag is true from a lock-overlay tap
     * and false from a click on a game in lockedIds.
     */
    public interface OnGameClickListener {
        void onGameClick(GameInfo gameInfo, String px);

        void onGameClickWithFlag(GameInfo gameInfo, String px, boolean isShowAd);
    }

    /**
     * Setting loadingMore first shrinks the count by one, so getItemCount() now equals the old
     * footer index; for example, 7 rows become 6 and row 6 is removed. After 500 ms the footer is
     * re-inserted at the last index in arrow state. The no-argument Handler uses the calling
     * thread's looper, so this must be called on a thread that has one.
     */
    public void finishLoadMore() {
        try {
            loadingMore = true;
            notifyItemRemoved(getItemCount());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    footState = 0;
                    loadingMore = false;
                    notifyItemInserted(getItemCount() - 1);
                }
            }, 500);
        } catch (Exception e) {

        }
    }

    public int getFootState() {
        return footState;
    }

    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }

    /**
     * Inserts the header at position 0 and turns animations back on so the header animates in when
     * attached.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        this.animateItems = true;
        notifyItemInserted(0);
    }

    public boolean hasHeaderView() {
        return headerView != null;
    }

    /**
     * After addAll the count includes the footer, so subtracting the added size and 1 gives the
     * first new row. Example: header, 5 old cards and 3 new ones give a count of 10, so the new
     * rows start at 10 - 3 - 1 = 6.
     */
    public void appendCards(List<List<GameInfo>> games) {
        try {
            if (cards != null && games != null) {
                cards.addAll(games);
                notifyItemRangeInserted(getItemCount() - games.size() - 1, games.size());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the last row, which is the footer whenever loadingMore is false.
     */
    public void setFootState(int footState) {
        try {
            this.footState = footState;
            notifyItemChanged(getItemCount() - 1);
        } catch (Exception e) {

        }
    }

    private class CardHorizontalViewHolder extends RecyclerView.ViewHolder {

        private CardView container;
        private RelativeLayout rootLayout;
        private ImageView image;
        private ImageView hotBadge;
        private ImageView icon;
        private TextView name;
        private TextView starText;

        public CardHorizontalViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            rootLayout = view.findViewById(R.id.rl_root);
            image = view.findViewById(R.id.iv_game_image);
            hotBadge = view.findViewById(R.id.iv_game_hot);
            icon = view.findViewById(R.id.iv_game_icon);
            name = view.findViewById(R.id.tv_game_name);
            starText = view.findViewById(R.id.tv_xing_text);
        }
    }

    /**
     * The left and right halves mirror each other. Each half has its own card, root, images,
     * texts, lock badge and lock overlay.
     */
    private class CardQuadrateViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private RelativeLayout leftRoot;
        private RelativeLayout rightRoot;
        private CardView leftCard;
        private CardView rightCard;
        private ImageView leftImage;
        private ImageView rightImage;
        private ImageView leftHot;
        private ImageView rightHot;
        private TextView leftName;
        private TextView rightName;
        private UpTextView leftPraise;
        private UpTextView rightPraise;
        private ImageView leftHotBadge;
        private ImageView rightHotBadge;
        private TextView leftStarText;
        private TextView rightStarText;
        private LinearLayout leftLockRoot;
        private LinearLayout rightLockRoot;
        private TextView leftUnlockText;
        private TextView rightUnlockText;

        public CardQuadrateViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            leftCard = view.findViewById(R.id.contain_left);
            rightCard = view.findViewById(R.id.contain_right);
            leftRoot = view.findViewById(R.id.rv_root_left);
            rightRoot = view.findViewById(R.id.rv_root_right);
            leftImage = view.findViewById(R.id.iv_game_image_left);
            rightImage = view.findViewById(R.id.iv_game_image_right);
            leftHot = view.findViewById(R.id.iv_game_hot_left);
            rightHot = view.findViewById(R.id.iv_game_hot_right);
            leftName = view.findViewById(R.id.tv_game_name_left);
            rightName = view.findViewById(R.id.tv_game_name_right);
            leftPraise = view.findViewById(R.id.tv_game_praise_left);
            rightPraise = view.findViewById(R.id.tv_game_praise_right);
            leftHotBadge = view.findViewById(R.id.iv_left_hot);
            rightHotBadge = view.findViewById(R.id.iv_right_hot);
            leftStarText = view.findViewById(R.id.tv_xing_text_left);
            rightStarText = view.findViewById(R.id.tv_xing_text_right);
            leftLockRoot = view.findViewById(R.id.ll_game_lock_root_left);
            rightLockRoot = view.findViewById(R.id.ll_game_lock_root_right);
            leftUnlockText = view.findViewById(R.id.tv_unlock_text_left);
            rightUnlockText = view.findViewById(R.id.tv_unlock_text_right);
        }
    }

    /**
     * Holds no views of its own; it only wraps the header view.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout endPage;
        private LinearLayout loadingPage;
        private LinearLayout arrowPage;
        private ImageView loadingIcon;

        public FootViewHolder(View view) {
            super(view);
            endPage = view.findViewById(R.id.ll_end_page);
            loadingPage = view.findViewById(R.id.ll_loading_page);
            arrowPage = view.findViewById(R.id.ll_arrow_page);
            loadingIcon = view.findViewById(R.id.iv_loading);
        }
    }

    /**
     * While this is null, card clicks do nothing, not even the press animation, and overlay taps
     * are ignored.
     */
    public OnGameClickListener listener;

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.listener = listener;
    }
}
