/*
 * A full-screen promotional page: a square image carousel that appears endless advances every two
 * seconds, and the download button leads to a store listing. onCreate reads a remote switch into
 * trackingLink, then initViews sizes the pager to the screen width, starts the timer and wires the
 * clicks. onClick opens the store directly or, when the switch is "1", also reports the device's
 * advertising id to a server on a background thread. The handler, the volatile enabled flag and
 * onTouch share the carousel timing, and onDestroy drops pending posts. Analytics events vary with
 * the "from" intent extra (0 or 1).
 */
package com.melnetor.selfie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.melnetor.api.ApiClient;
import com.melnetor.analytics.StatHelper;
import com.melnetor.TaskExecutor;
import com.melnetor.util.CommonUtils;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Dimen;
import com.melnetor.util.NetworkUtils;
import com.melnetor.ui.ViewPagerFixed;
import com.cydelor.service.stub.StubEncryptor;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class InstaStoryProActivity extends BaseActivity implements View.OnClickListener ,View.OnTouchListener{
    private ViewPagerFixed bannerPager;
    /**
     * Written by onTouch and read by the timer runnable; false pauses auto-advance.
     */
    private volatile boolean enabled = true;
    private String trackingLink = "0";//指定A/F广告链接跳转 0普通跳转 1使用af链接查询
    private final Handler handler = new Handler();
    private BannerAdapter adapter;
    /**
     * Moves one page forward and reposts itself only while enabled is true, so a touch ends the
     * chain until onTouch posts it again.
     */
    private final Runnable bannerMoveCallback = new Runnable() {
        @Override
        public void run() {
            if (bannerPager != null && enabled) {
                // With getCount() equal to Integer.MAX_VALUE the sum cannot overflow: the largest
                // item, MAX_VALUE - 1, plus 1 wraps to 0.
                int position = (bannerPager.getCurrentItem() + 1) % adapter.getCount();
                bannerPager.setCurrentItem(position);
                // Stops reposting once the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    handler.postDelayed(this, BANNER_MOVE_PERIOD);
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the queued advance so it cannot run against views that are gone.
        handler.removeCallbacks(bannerMoveCallback);
    }

    public boolean shouldShowTitleBar(){
        return false;
    }

    protected boolean isBannerEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_story_pro);
        // Only a result of "1" selects the tracked path in onClick; any other value, null
        // included, opens the store directly.
        trackingLink = StubEncryptor.getInstance().encode("ss_story_AFtracking_link");
        initViews();
    }

    @Override
    protected void onResume() {
        // A missing "from" extra reads as -1, so only the generic page-show event below is sent.
        if (getIntent().getIntExtra("from", -1) == 0) {
            StatHelper.onEvent(getApplicationContext(), "ss_shop_storyad_detailshow");
        } else if (getIntent().getIntExtra("from", -1) == 1) {
            StatHelper.onEvent(getApplicationContext(), "ss_collage_storyad_detailshow");

        }
        StatHelper.onEvent(getApplicationContext(),"ss_storychic_adpage_show");

        super.onResume();
    }

    private void initViews() {

        //大小适配
        bannerPager = findViewById(R.id.vp_story_banner);
        RelativeLayout banner_layout = findViewById(R.id.story_banner_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();

        // Makes the pager a square of screen width; its parent is 66 dp taller to leave room below
        // the images.
        int width = DensityUtil.getScreenWidth(this);
        params.width = width;
        params.height =  width;
        bannerPager.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) banner_layout.getLayoutParams();
        params.width = width;
        params.height = width+ Dimen.dp66;
        banner_layout.setLayoutParams(params);


        adapter = new BannerAdapter();
        bannerPager.setAdapter(adapter);
        // Starts far from both ends so the user can swipe backward as well as forward.
        bannerPager.setCurrentItem(adapter.getStartPosition());
        // onTouch returns false, so the pager still receives and handles the swipe.
        bannerPager.setOnTouchListener(this);
        handler.postDelayed(bannerMoveCallback, BANNER_MOVE_PERIOD);

        //底部按钮文字自动大小适配
        AppCompatTextView sub1 = findViewById(R.id.tv_story_subscribe_1);
        AppCompatTextView sub2 = findViewById(R.id.tv_story_subscribe_2);
        // Text shrinks to fit: 14–17 dp for the first label and 9–12 dp for the second, in 1 dp
        // steps.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(sub1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sub1, 14, 17, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(sub2, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sub2, 9, 12, 1, TypedValue.COMPLEX_UNIT_DIP);

        findViewById(R.id.iv_story_close).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_story_close:
                finish();
                break;
            case R.id.tv_story_subscribe_1:
            case R.id.tv_story_subscribe_2:
            case R.id.tv_download:
            case R.id.iv_story_logo:
                Log.d("InstaStoryProActivity", "link type switcher: " + trackingLink);
                reportDetailClick();
                // TextUtils.equals is null-safe, so a null trackingLink falls through to
                // openPlayStore.
                if(TextUtils.equals(trackingLink,"1")){
                    openPlayStoreWithTracking();
                }
                else
                    openPlayStore();
                break;
        }
    }

    private void reportDetailClick(){
        if (getIntent().getIntExtra("from", -1) == 0) {
            StatHelper.onEvent(getApplicationContext(), "ss_shop_storyad_detailclick");
        } else if (getIntent().getIntExtra("from", -1) == 1) {
            StatHelper.onEvent(getApplicationContext(), "ss_collage_storyad_detailclick");

        }
    }

    /**
     * Prefers the store app when it is installed, otherwise opens the listing in whatever handles
     * VIEW. If no activity handles the intent, a toast is shown. The stats map records the path
     * taken, the network state and whether that exception occurred, and it is sent even on
     * failure.
     */
    private void openPlayStore() {
        boolean codeException;
        final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dssdefault_link");
        HashMap<String,String> maps = new HashMap<>();
        maps.put("link","https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dssdefault_link");
        try {
            if (CommonUtils.isPackageInstalled(this, "com.android.vending")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                startActivity(intent);
                maps.put("gp_install","true");
            } else {
                // Market app not installed. Open website.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                maps.put("gp_install","false");
            }
            codeException = false;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.text_not_installed_market_app,
                    Toast.LENGTH_SHORT).show();
            codeException = true;
        }
        maps.put("network",NetworkUtils.isNetworkAvailable(getApplicationContext())?"true":"false");
        maps.put("code_exception",codeException?"true":"false");
        StatHelper.onEventWithMap(getApplicationContext(),"introduce_propage_btn_click",maps);
        StatHelper.onEvent(getApplicationContext(),"ss_storychic_adpage_gpclick");

    }
    /**
     * Opens the store first, so navigation does not wait for the background report.
     */
    private void openPlayStoreWithTracking() {
        openPlayStore();
        reportAdvertisingInfo();
        StatHelper.onEvent(getApplicationContext(),"ss_storychic_adpage_afclick");
    }
    /**
     * Runs on TaskExecutor because both the advertising-id lookup and call.execute() block. If the
     * id lookup fails, the request still goes out with an empty id.
     */
    private void reportAdvertisingInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String advertisingId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(InstaStoryProActivity.this);
                    advertisingId = adInfo.getId();
                    Log.i("InstaStoryProActivity", "advertisingId: " + advertisingId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                try {
                    String packageName = "instagramstory.maker.unfold";
                    int os = 1;
                    Call call = ApiClient.getInstance().fetchAd(packageName, "cydelor_int", os, advertisingId,
                            false);
                    // A synchronous request; its status is only logged and never shown to the
                    // user.
                    Response response = call.execute();
                    Log.i("InstaStoryProActivity", "onResponse: " + response.isSuccessful());
                    Log.i("InstaStoryProActivity", "onResponse: " + response.message());
                    Log.i("InstaStoryProActivity", "onResponse: " + response.code());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN or MOVE pauses auto-advance; UP or CANCEL restarts the 2 s timer from zero.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                enabled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reposts only after a pause; removing first leaves one timer chain and restarts
                // the full 2 s wait.
                if (!enabled) {
                    enabled = true;
                    handler.removeCallbacks(bannerMoveCallback);
                    handler.postDelayed(bannerMoveCallback, BANNER_MOVE_PERIOD);
                }
                break;
        }
        // Returning false lets the pager process the same event for scrolling.
        return false;
    }

    /**
     * Milliseconds between automatic page advances.
     */
    private static final int BANNER_MOVE_PERIOD = 2000;


    /**
     * Reports Integer.MAX_VALUE pages and maps each position onto three images by remainder, so
     * swiping appears endless.
     */
    class BannerAdapter extends PagerAdapter {
        private int[] bannerResIds = new int[]{R.drawable.icon_story_banner_2, R.drawable.icon_story_banner_3,
                R.drawable.icon_story_banner_1};

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(InstaStoryProActivity.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Creates a fresh ImageView per page; the position is reduced with toBannerIndex, so
            // position 4 shows index 1.
            iv.setImageResource(bannerResIds[toBannerIndex(position)]);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem returned, which is why
            // isViewFromObject compares by identity.
            container.removeView((ImageView) object);
        }

        public int getStartPosition() {
            // Integer.MAX_VALUE / 2 = 1073741823, plus 2 gives 1073741825. Since 1073741823 is
            // divisible by 3, this maps to index 2, so the carousel opens on the third array
            // entry.
            return getCount() / 2 + 2;
        }

        private int toBannerIndex(int position) {
            return position % bannerResIds.length;
        }

    }
}
