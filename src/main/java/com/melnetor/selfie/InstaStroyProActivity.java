/*
 * Shows a full-screen promotion page with an endlessly looping image banner and buttons that send
 * the user to the link in the launching intent's "url" extra. onCreate reads the link and builds
 * the views, and initViews posts a self-reposting runnable on the main-thread handler that
 * advances the banner every three seconds while autoScroll is set. Touching the banner clears the
 * flag so the chain stops, and lifting the finger restarts it. The "frome" int extra picks which
 * analytics events fire on display and on click, and openStore logs one more event describing how
 * the store launch went.
 */
package com.melnetor.selfie;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.analytics.EventTracker;
import com.melnetor.util.AppInstallChecker;
import com.cydelor.common.utils.DensityUtils;
import com.cydelor.shop.util.NetworkUtil;

import java.util.HashMap;

@SuppressLint("Registered")
public class InstaStroyProActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {

    private ImageView closeButton;
    private AppCompatTextView subscribeText1;
    private AppCompatTextView subscribeText2;
    private ViewPager bannerPager;
    private BannerAdapter bannerAdapter;

    private TextView downloadButton;

    private String targetUrl;
    /**
     * Cleared on touch down or move; the runnable checks it and does not repost while it is false,
     * so clearing it ends the chain until onTouch posts a new one.
     */
    private volatile boolean autoScroll = true;
    private Handler handler = new Handler();
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerPager != null && autoScroll) {
                int curItem = bannerPager.getCurrentItem();
                // The modulo wraps the last adapter position back to 0; with a count of
                // Integer.MAX_VALUE that only happens after position 2147483646.
                int nexItem = (curItem + 1) % bannerAdapter.getCount();
                bannerPager.setCurrentItem(nexItem);

                // Reposting itself is what keeps the banner moving every 3000 ms after the single
                // post from initViews.
                handler.postDelayed(autoScrollRunnable, 3000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_story_pro);

        targetUrl = getIntent().getStringExtra("url");
        initViews();
    }

    @Override
    protected void onResume() {
        // 0 and 1 select the shop or collage event, and a missing extra reads as -1 and sends
        // nothing; this runs on every resume, so returning to the page counts again.
        if (getIntent().getIntExtra("frome", -1) == 0) {
            EventTracker.onEvent(getApplicationContext(), "ss_shop_storyad_detailshow");
        } else if (getIntent().getIntExtra("frome", -1) == 1) {
            EventTracker.onEvent(getApplicationContext(), "ss_collage_storyad_detailshow");
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(autoScrollRunnable);
        super.onDestroy();
    }

    private void initViews() {
        bannerPager = (ViewPager) findViewById(R.id.vp_story_banner);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        params.width = DensityUtils.getScreenWidth(this);
        // Height is 1.25 times the screen width, for example 1080 px wide gives 1350 px tall.
        params.height = (int) (params.width * 1.25f);
        bannerPager.setLayoutParams(params);

        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        // Starting in the middle of the huge virtual range lets the user swipe both ways;
        // getStartPosition lands on the first image.
        bannerPager.setCurrentItem(bannerAdapter.getStartPosition());
        bannerPager.setOnTouchListener(this);

        handler.postDelayed(autoScrollRunnable, 3000);

        subscribeText1 = (AppCompatTextView) findViewById(R.id.tv_story_subscribe_1);
        subscribeText2 = (AppCompatTextView) findViewById(R.id.tv_story_subscribe_2);

        TextViewCompat.setAutoSizeTextTypeWithDefaults(subscribeText1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Uniform auto-sizing fits the text between 14 and 17 dp in 1 dp steps; the second label
        // uses 9 to 12 dp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subscribeText1, 14, 17, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeWithDefaults(subscribeText2, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subscribeText2, 9, 12, 1, TypedValue.COMPLEX_UNIT_DIP);

        closeButton = (ImageView) findViewById(R.id.iv_story_close);
        closeButton.setOnClickListener(this);

        downloadButton = (TextView) findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Maps a virtually endless range of positions onto five drawables by modulo, creating a new
     * ImageView for each page and removing it when the pager discards that page.
     */
    class BannerAdapter extends PagerAdapter {

        private int[] bannerImages = new int[]{
                R.drawable.icon_story_banner_2, R.drawable.icon_story_banner_2_2,
                R.drawable.icon_story_banner_1_2, R.drawable.icon_story_banner_3,
                R.drawable.icon_story_banner_1
        };

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(InstaStroyProActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(bannerImages[toRealPosition(position)]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        public int getStartPosition() {
            // Integer.MAX_VALUE / 2 is 1073741823, plus 2 gives 1073741825, a multiple of 5, so
            // the pager opens on bannerImages[0].
            return getCount() / 2 + 2;
        }

        private int toRealPosition(int position) {
            // For example position 1073741827 gives 2, the third drawable.
            return position % bannerImages.length;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_story_close:
                finish();
                break;

            // All four views run the same tracking and store launch; initViews attaches this
            // listener only to the close and download views.
            case R.id.iv_story_logo:
            case R.id.tv_download:
            case R.id.tv_story_subscribe_1:
            case R.id.tv_story_subscribe_2:
                trackClick();
                openStore();
                break;

            default:
                break;
        }
    }

    private void trackClick() {
        if (getIntent().getIntExtra("frome", -1) == 0) {
            EventTracker.onEvent(getApplicationContext(), "ss_shop_storyad_detailclick");
        } else if (getIntent().getIntExtra("frome", -1) == 1) {
            EventTracker.onEvent(getApplicationContext(), "ss_collage_storyad_detailclick");
        }
    }

    private void openStore() {
        // Without a link no launch and no launch event happen, though trackClick has already run.
        if (targetUrl == null) {
            return;
        }

        Uri marketUri = Uri.parse(targetUrl);

        HashMap<String, String> map = new HashMap<>();
        map.put("link", targetUrl);
        String exception = "false";
        try {
            // With the Play Store installed the intent is pinned to its package; otherwise any app
            // that handles the link may open it.
            if (AppInstallChecker.isInstalled(this, "com.android.vending")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                intent.setPackage("com.android.vending");
                startActivity(intent);
                map.put("gp_install", "true");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(intent);
                map.put("gp_install", "false");
            }
        } catch (ActivityNotFoundException ignored) {
            // gp_install stays absent from the map here, because the put after startActivity never
            // ran.
            exception = "true";
            Toast.makeText(
                    getApplicationContext(),
                    R.string.text_not_installed_market_app,
                    Toast.LENGTH_SHORT).show();
        }

        map.put("network", NetworkUtil.isNetworkAvailable(getApplicationContext()) ? "true" : "false");
        map.put("code_exception", exception);
        // Sent after every attempt that had a link, with the link, network state and failure flag.
        EventTracker.onEvent(getApplicationContext(), "introduce_propage_btn_click", map);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                autoScroll = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!autoScroll) {
                    autoScroll = true;
                    // Removing first leaves at most one pending post, since one may still be
                    // queued from before the touch.
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, 3000);
                }
                break;

            default:
                break;
        }
        // Returning false lets the ViewPager still handle the event, so swiping keeps working.
        return false;
    }
}
