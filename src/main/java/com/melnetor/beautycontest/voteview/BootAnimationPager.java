/*
 * Runs a four-page intro pager inside a caller-supplied container. The constructor shows the
 * container, binds four indicator dots and makes sure the shared static model bitmaps are loaded.
 * It then inflates the pages, three of them holding non-clickable VoteViews in boot-animation
 * mode, and serves that fixed list through a PagerAdapter. Selecting a page moves the highlighted
 * dot, and reaching the last page shakes the try button. Tapping that button hides the container,
 * notifies the OnFinishListener and resets the three VoteViews. The model bitmaps are static, so
 * every instance shares them: preloadBitmaps can fill them in the background, loadBitmaps refills
 * any missing or recycled one, and recycleBitmaps frees them.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.common.R;
import com.melnetor.selfie.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class BootAnimationPager {
    private final String logTag = "BootAnimation";
	private List<View> pages = new ArrayList<View>();
    private ViewPager viewPager;

    private TextView tryButton;
    private ImageView[] indicators = new ImageView[4];
    private VoteView[] voteViews = new VoteView[3];
    
    private Context context;

    private OnFinishListener listener;

    public interface OnFinishListener{
	    public void onFinish();
    }
    
    public BootAnimationPager(Context context, View container, OnFinishListener l){
        this.context = context;
        this.listener = l;
        container.setVisibility(View.VISIBLE);
		// Binding the indicators first lets updateIndicators(0) highlight the first dot before any
		// page exists.
		bindIndicators(container);

        // Must run before the pages are created, because createPage2 to createPage4 hand these
        // static bitmaps to their VoteViews.
        loadBitmaps();
        
        viewPager = (ViewPager) container.findViewById(R.id.viewpager_boot_animation);
        // Insertion order fixes each page's adapter position, so the fourth page is position 3,
        // which onPageSelected checks. createPage4 also assigns tryButton, which that listener
        // uses.
        pages.add(createPage1());
        pages.add(createPage2());
        pages.add(createPage3());
        pages.add(createPage4(container));
        
        viewPager.setAdapter(new PagerAdapter() {
            @Override
        	public boolean isViewFromObject(View arg0, Object arg1) {
        		return arg0 == arg1;
        	}

            @Override
        	public int getCount() {
        		return pages.size();
        	}
        	
            @Override
        	public Object instantiateItem(ViewGroup container, int position) {
        		// The pages are built once up front, so the adapter only attaches the stored view
        		// and returns the view itself as the page key. That is why isViewFromObject can
        		// compare by identity.
        		container.addView(pages.get(position));

        		return pages.get(position);
        	}
 
            @Override
        	public void destroyItem(ViewGroup container, int position, Object object) {
        		// Only detaches the view; it stays in pages and is re-added when the pager returns
        		// to that position.
        		container.removeView(pages.get(position));
        	}

        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        	@Override
			public void onPageSelected(int position) {
				updateIndicators(position);
				// Position 3 is the last page, the one holding tryButton.
				if(position==3){
                    tryButton.startAnimation(
                        AnimationUtils.loadAnimation(BootAnimationPager.this.context, R.anim.shake)
                    );
				}
			}
        	@Override
			public void onPageScrollStateChanged(int state) {
			}
        	@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
        	
        });
    }

    private View createPage1(){
        View inflate = LayoutInflater.from(context).inflate(com.melnetor.selfie.R.layout.vote_boot_animation_vp_item1, null);
        return inflate;
    }
    
    private View createPage2(){
        View inflate = LayoutInflater.from(context).inflate(com.melnetor.selfie.R.layout.vote_boot_animation_vp_item2, null);
        voteViews[0] = (VoteView)inflate.findViewById(com.melnetor.selfie.R.id.voteview);
        // Not clickable, so the demo card ignores touches and is driven only by its boot-animation
        // mode.
        voteViews[0].setClickable(false);
        voteViews[0].setBitmap(modelAFirst, modelASecond);
        voteViews[0].setBootAnimationMode(true);
        ImageView ivLike = (ImageView)inflate.findViewById(com.melnetor.selfie.R.id.like_heart);
        ivLike.setImageBitmap(VoteBitmaps.getLikeHeart(context));
        return inflate;
    }
    
    private View createPage3(){
        View inflate = LayoutInflater.from(context).inflate(com.melnetor.selfie.R.layout.vote_boot_animation_vp_item3, null);
        voteViews[1] = (VoteView)inflate.findViewById(com.melnetor.selfie.R.id.voteview);
        voteViews[1].setClickable(false);
        // Pages 3 and 4 both show the model B pair.
        voteViews[1].setBitmap(modelBFirst, modelBSecond);
        voteViews[1].setBootAnimationMode(true);
        ImageView ivUnLike = (ImageView)inflate.findViewById(com.melnetor.selfie.R.id.unlike_heart);
        ivUnLike.setImageBitmap(VoteBitmaps.getUnlikeHeart(context));
        return inflate;
    }
    
    private View createPage4(final View container){
        View inflate = LayoutInflater.from(context).inflate(com.melnetor.selfie.R.layout.vote_boot_animation_vp_item4, null);
        voteViews[2] = (VoteView)inflate.findViewById(com.melnetor.selfie.R.id.voteview);
        voteViews[2].setClickable(false);
        voteViews[2].setBitmap(modelBFirst, modelBSecond);
        voteViews[2].setBootAnimationMode(true);
        tryButton = (TextView) inflate.findViewById(com.melnetor.selfie.R.id.tv_try);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the pager before notifying the listener. The vote views are then reset so
                // that a later showing of the same pager starts from their initial state.
                container.setVisibility(View.INVISIBLE);
                if(listener!=null) listener.onFinish();
                resetVoteViews();
            }
        });
        return inflate;
    }

	private void bindIndicators(View v) {
	    indicators[0] = (ImageView)v.findViewById(R.id.iv1);
	    indicators[1] = (ImageView)v.findViewById(R.id.iv2);
	    indicators[2] = (ImageView)v.findViewById(R.id.iv3);
	    indicators[3] = (ImageView)v.findViewById(R.id.iv4);
	    updateIndicators(0);
	}

	/**
	 * Exactly one dot gets the selected background. A selectedPage outside 0 to 3 leaves all four
	 * unselected. The bound 4 matches the length of indicators.
	 */
	private void updateIndicators(int selectedPage) {
	    for(int i=0; i<4; i++){
	    	if(i==selectedPage){
		    	indicators[i].setBackgroundResource(R.drawable.boot_animation_c_s);
	    	}
	    	else{
		    	indicators[i].setBackgroundResource(R.drawable.boot_animation_c_c);
	    	}
	    }
	}
	
	private void resetVoteViews(){
	    // Relies on the constructor having filled all three slots through createPage2 to
	    // createPage4.
	    for(int i=0; i<voteViews.length; i++){
	    	voteViews[i].resetState();
	    }
	}
	
    /**
     * Static, so these are shared by every pager and written from the executor thread by
     * preloadBitmaps as well as from the caller's thread.
     */
    private static Bitmap modelAFirst;
    private static Bitmap modelASecond;
    private static Bitmap modelBFirst;
    private static Bitmap modelBSecond;
    
    public static void preloadBitmaps(final Context context){
        // Loads ahead only when AppPrefs reports the new vote animation. The four loads run in
        // order on VoteView.executor.
        if(AppPrefs.getInstance().isVoteAnimationNew()){
            VoteView.executor.execute(new Runnable(){
                @Override
                public void run() {
                    try {
                        modelAFirst = VoteBitmaps.loadFrontBitmap(context, R.drawable.model_a);
                        modelASecond = VoteBitmaps.loadBackBitmap(context, R.drawable.model_a);
                        modelBFirst = VoteBitmaps.loadFrontBitmap(context, com.melnetor.selfie.R.drawable.model_b);
                        modelBSecond = VoteBitmaps.loadBackBitmap(context, com.melnetor.selfie.R.drawable.model_b);
                    } catch (Exception e) {
                        // A failure is only printed, so some fields can stay null. loadBitmaps
                        // then loads those synchronously when a pager is built.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    public void loadBitmaps(){
        // Each bitmap is checked on its own. If only modelBSecond was recycled, only it is
        // reloaded and the other three are reused.
        if(null==modelAFirst || modelAFirst.isRecycled()){
            modelAFirst = VoteBitmaps.loadFrontBitmap(context, R.drawable.model_a);
        }
        if(null==modelASecond || modelASecond.isRecycled()){
            modelASecond = VoteBitmaps.loadBackBitmap(context, R.drawable.model_a);
        }
        if(null==modelBFirst || modelBFirst.isRecycled()){
            modelBFirst = VoteBitmaps.loadFrontBitmap(context, com.melnetor.selfie.R.drawable.model_b);
        }
        if(null==modelBSecond || modelBSecond.isRecycled()){
            modelBSecond = VoteBitmaps.loadBackBitmap(context, com.melnetor.selfie.R.drawable.model_b);
        }
    }
    
    /**
     * References are kept after recycling. The next loadBitmaps sees isRecycled() and reloads
     * them, so recycling here does not stop a later pager from working.
     */
    public static void recycleBitmaps(){
        if(null!=modelAFirst && !modelAFirst.isRecycled()){
            modelAFirst.recycle();
        }
        if(null!=modelASecond && !modelASecond.isRecycled()){
            modelASecond.recycle();
        }
        if(null!=modelBFirst && !modelBFirst.isRecycled()){
            modelBFirst.recycle();
        }
        if(null!=modelBSecond && !modelBSecond.isRecycled()){
            modelBSecond.recycle();
        }
    }
    
}
