/*
 * A horizontal filter strip: a RecyclerView with a store entry, "new" badges, hint arrows and an
 * optional long-press hook. initView builds everything once from the filter_list layout and
 * attaches a scroll listener; that listener measures each drag and flashes a left or right arrow
 * through one shared animation, whose end callback hides both arrows. Badge state comes from the
 * semicolon list given to setNewFilterList and from a stored preference, and a store click clears
 * both before notifying the listener. setAdapter must be called before the arrow clicks, which
 * read the adapter's item count.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.R;
import com.melnetor.util.ArrowHintManager;
import com.melnetor.util.AppConfig;
import com.melnetor.util.ChannelInfo;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.PrefUtil;

/** 
 * @Description: 滤镜列表 
 */

public class FilterListView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener{

	public interface StoreClickListener{
		public void onStoreClick();
	}
	public interface LongPressListener{
		public void onLongPress();
	}
	/**
	 * Arms a 700 ms timer on touch down and fires the listener unless the finger travels more than
	 * 100 px on either axis or lifts first.
	 */
	private static class LongPressDetector{
		private Handler handler = null;
		private LongPressListener listener = null;
		private int downX = 0;
		private int downY = 0;	
		private Runnable longPressRunnable = new Runnable(){
			@Override
			public void run(){
				if(listener != null){
					listener.onLongPress();
				}
			}
		};

		/**
		 * The handler argument is not stored; a new Handler bound to the constructing thread's
		 * looper is used instead.
		 */
		protected LongPressDetector(Handler handler, LongPressListener listener) {
			this.handler = new Handler();
			this.listener = listener;
		}

		public void onPress(MotionEvent e) {
			downX = (int) e.getX();
			downY = (int) e.getY();
			if(handler != null){
				handler.postDelayed(longPressRunnable, 700);
			}
		}
		
		/**
		 * The 100 px tolerance is checked per axis against the down point, so a move of 80 px on x
		 * and 90 px on y still keeps the timer armed.
		 */
		public void onMove(int x, int y){
			if(Math.abs(downX-x) > 100 || Math.abs(downY-y) > 100){
				if(handler != null){
					handler.removeCallbacks(longPressRunnable);
				}
			}
		}

		/**
		 * Clears the down point as well as the pending callback, so a later move compares against
		 * (0,0) until the next press.
		 */
		public void cancel() {
			downX = 0;
			downY = 0;
			if(handler != null){
				handler.removeCallbacks(longPressRunnable);
			}
		}
	}
	
	private Context context = null;
	private RecyclerView recyclerView = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private Animation arrowAnimation = null;
	private StoreClickListener storeClickListener;
	private LongPressDetector longPressDetector = null;
	private ArrowHintManager arrowHintManager;//箭头提示一次的功能处理
	private Handler handler = new Handler();
	private Runnable scrollRunnable;
	
	private RelativeLayout storeView;
	private ImageView newStoreIcon;
	
	/**
	 * Semicolon-separated ids of entries to badge as new; removeFilter rewrites it and
	 * setNewFilterList replaces it.
	 */
	private String filterList;
	private ImageView newFilterIcon;
	private TextView moreText;
	
	public RecyclerView getmRecyclerView() {
		return recyclerView;
	}

	public FilterListView(Context context) {
		super(context);
		initView();
	}
	
	public FilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		context = getContext();
		arrowHintManager =  ArrowHintManager.getInstance(context);
		inflate(context, R.layout.filter_list, this);
		recyclerView = (RecyclerView) findViewById(R.id.filter_list_recycler_view);
		leftArrow = (ImageView) findViewById(R.id.filter_list_left_arrow);
		rightArrow = (ImageView) findViewById(R.id.filter_list_right_arrow);
		arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.show_hide);
		arrowAnimation.setAnimationListener(this);
		
		storeView = (RelativeLayout) findViewById(R.id.rl_store_view);
		storeView.setOnClickListener(this);
		newStoreIcon = (ImageView) findViewById(R.id.iv_new_store);
		newFilterIcon = (ImageView) findViewById(R.id.filter_image_new_icon);
		moreText = (TextView) findViewById(R.id.tv_magic_cate_text);
		
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		
		// Reverse layout under RTL keeps item 0 at the start edge; the arrow helpers return early
		// in RTL, so no arrows appear there.
		LinearLayoutManager layoutManager = new FixBugLinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		if(AppConfig.isRtl()){
			layoutManager.setReverseLayout(true);
		}
		recyclerView.setLayoutManager(layoutManager);
		
		// totalDx and scrollStartTime live in this listener and are reset on each drag, so they
		// describe only the latest gesture.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private int totalDx = 0;
			private long scrollStartTime = 0;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
				case RecyclerView.SCROLL_STATE_DRAGGING:
					scrollStartTime = System.nanoTime();
					totalDx = 0;
					break;
				// No arrow is shown when item 0 is attached with its left edge on screen, or the
				// last item is attached with its right edge within the width, because the list is
				// already at that end.
				case RecyclerView.SCROLL_STATE_SETTLING:
					RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
					int appCount = lm.getItemCount();
					View firstView = lm.findViewByPosition(0);
					View lastView = lm.findViewByPosition(appCount - 1);
					if(firstView != null && firstView.getLeft() >= 0){
						return;
					}else if(lastView != null && lastView.getRight() <= lm.getWidth()){
						return;
					}else{
						// Elapsed time is in tenths of a second; the nanosecond difference is
						// divided before the cast to int, and a negative result is clamped to 0.
						int elapse = (int) ((System.nanoTime() - scrollStartTime)/100000000);
						if(elapse < 0){
							elapse = 0;
						}
						int dx = DensityUtil.px2dip(context, totalDx);
						// Adding one avoids dividing by zero. For example, a 0.5 s drag gives
						// elapse 5 and a 300 dp drag gives dx 300, so speed is 300/6 = 50; both
						// limits are passed and the right arrow shows.
						int speed = dx/(elapse+1);
						System.out.println("Scroll Changed.elapse=" + elapse
								+ " dx=" + dx);
						// Positive accumulated dx (content moved toward higher positions) flashes
						// the right arrow; a fast negative drag flashes the left one. The flash
						// happens only while the hint manager reports the hint as not yet shown.
						if(speed > 30 && dx > 50){
							if(!arrowHintManager.isHintShown()){
								showRightArrow();
							}
						}else if(speed < -30 && dx < -50){
							if(!arrowHintManager.isHintShown()){
								showLeftArrow();
							}
						}
					}
					break;
				case RecyclerView.SCROLL_STATE_IDLE:
					// Every return to idle writes false under the "arrow" key of the hint manager.
					arrowHintManager.putBoolean("arrow", false);
					break;
				default:
					break;
				}
				
				super.onScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				totalDx += dx;
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		
		
		// The preference is read as a Boolean with false as its default, so the badge shows only
		// after something stores true.
		newFilterIcon.setVisibility((Boolean) PrefUtil.get(context,
				"spkey_shop_newtag_4_enable", false) ? VISIBLE : GONE);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.filter_list_left_arrow){
			// Jumps straight to the first or last item without animating.
			recyclerView.scrollToPosition(0);
		}else if(id == R.id.filter_list_right_arrow){
			recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount()-1);
		}else if (id == R.id.rl_store_view){
			// Clearing the store badge also removes "Store" from the local list and from
			// ChannelInfo's new flags, so a later setNewFilterList without it keeps the badge
			// hidden.
			if(newStoreIcon.getVisibility()==View.VISIBLE){
				removeFilter("Store");
				ChannelInfo.removeNewFlag(getContext(), "Store");
				newStoreIcon.setVisibility(View.GONE);
			}
			if(newFilterIcon.getVisibility()==View.VISIBLE){
				PrefUtil.put(context, "spkey_shop_newtag_4_enable", false);
				newFilterIcon.setVisibility(View.GONE);
			}
			// The listener is called on every store click, whether or not a badge was cleared.
			if(storeClickListener != null)
				storeClickListener.onStoreClick();
		}
	}

	public void setAdapter(RecyclerView.Adapter adapter){
		recyclerView.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds the list without any entry equal to oldID, ending each kept entry with ";". For
	 * example, "A;Store;B" becomes "A;B;", and an id that is absent leaves the same entries.
	 */
	public void removeFilter(String oldID) {
		String[] lst =  filterList.split(";");
		String newList="";
		for(int i =0;i<lst.length;i++)
		{
			if(!lst[i].equals(oldID))
				newList +=lst[i] +";";
		}
		filterList=newList;
	}

	/**
	 * The store badge shows when the text contains "Store" anywhere, even as part of a longer id.
	 */
	public void setNewFilterList(String filterList) {
		this.filterList = filterList;
		if(this.filterList !=null && this.filterList.contains("Store"))
			newStoreIcon.setVisibility(View.VISIBLE);
		else
			newStoreIcon.setVisibility(View.GONE);
	}

	public void setOnStoreListeren(StoreClickListener listener) {
		storeClickListener = listener;
	}
	
	/**
	 * A null listener leaves any earlier detector and touch listener in place; each non-null call
	 * adds another item touch listener.
	 */
	public void setOnItemLongClickListener(final LongPressListener listener){
		if(listener == null){
			return;
		}
		longPressDetector = new LongPressDetector(getHandler(), listener);
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
				
			}
			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView,
					MotionEvent motionEvent) {
				LogUtil.d("RecyclerViewItemTouch", "action:" + motionEvent.getAction()
						+ ";x:" + motionEvent.getX() + ";y:" + motionEvent.getY());
				// The detector only watches events and always returns false, so taps and scrolls
				// still reach the items.
				if(longPressDetector == null){
					return false;
				}
				switch(motionEvent.getAction()){
				case MotionEvent.ACTION_DOWN:
					longPressDetector.onPress(motionEvent);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					longPressDetector.cancel();
					break;
				case MotionEvent.ACTION_MOVE:
					longPressDetector.onMove((int)motionEvent.getX(), (int)motionEvent.getY());
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Targets below 3 snap to 0, so item 3 is the first target that is honoured; scrollToPosition
	 * only brings the item into view and does not animate.
	 */
	public void scrollToPosition(int position){
		if(position < 3){
			position = 0;
		}
		recyclerView.scrollToPosition(position);
	}
	
	/**
	 * Resets the left icon to the normal drawable, since showLeftArrowLight may have switched it
	 * to the light one.
	 */
	private void showLeftArrow(){
		if(AppConfig.isRtl()){
			return;
		}
		leftArrow.setVisibility(View.VISIBLE);
		leftArrow.setImageResource(R.drawable.filter_list_left);
		leftArrow.startAnimation(arrowAnimation);
	}
	
	private void showRightArrow(){
		if(AppConfig.isRtl()){
			return;
		}
		rightArrow.setVisibility(View.VISIBLE);
		rightArrow.startAnimation(arrowAnimation);
	}
	
	/**
	 * Unlike the scroll-triggered arrows, this skips the RTL check and the hint state.
	 */
	public void showLeftArrowLight() {
		leftArrow.setVisibility(View.VISIBLE);
		leftArrow.setImageResource(R.drawable.filter_list_left_light);
		leftArrow.startAnimation(arrowAnimation);
	}

	/**
	 * Both arrows share one animation, so whichever finishes hides both.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Selected text is white and unselected text is grey.
	 */
	public void setMoreTextColor(boolean isSelected) {
		if (isSelected) {
			moreText.setTextColor(Color.parseColor("#ffffff"));
		}else{
			moreText.setTextColor(Color.parseColor("#7d7d7d"));
		}
	}
	
	/**
	 * 获取RecyclerView中显示的item条数
	 */
	public int getVisibleItemCount() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			// Returns the gap between the last and first visible positions, so positions 2 through
			// 6 give 4; a manager that is not a LinearLayoutManager gives 0.
			return linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition();
		}
		return 0;
	}

	/**
	 * 获取RecyclerView中第一个item的位置
	 */
	public int getFirstVisibleItemPosition() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			return linearLayoutManager.findFirstVisibleItemPosition();
		}
		return 0;
	}

	/**
	 * 获取RecyclerView中最后一个item的位置
	 */
	public int getLastVisibleItemPosition() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			return linearLayoutManager.findLastVisibleItemPosition();
		}
		return 0;
	}
	
	/**
	 * A true left gives a positive offset and scrolls toward higher positions by width pixels;
	 * false scrolls back by the same amount.
	 */
	public void scrollDelayed(boolean left, int width) {
		final int offset = left ? width : -width;
		scrollRunnable = new Runnable() {

			@Override
			public void run() {
				recyclerView.smoothScrollBy(offset, 0);
			}
		};
		// Each call posts its own runnable 50 ms later; the field keeps only the latest one, and
		// earlier posts still run.
		handler.postDelayed(scrollRunnable, 50);
	}

}
