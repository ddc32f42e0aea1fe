/*
 * Reads an image's uri, path and caller details from the starting intent and hands them to
 * ShareOverlayView. It also loads a native ad into the overlay and an interstitial ad. Leaving the
 * screen goes through returnHandler or the back key, and both set a result intent carrying
 * shareActivityReturnType before finishing.
 */
package com.cydelor.share.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.ads.InterstitialAdManager;
import com.melnetor.ads.NativeAdManager;
import com.melnetor.ads.NativieAdsShareView;
import com.facebook.FacebookSdk;
import com.cydelor.share.R;
import com.cydelor.share.ui.widget.ShareOverlayView;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class ShareActivity extends Activity{
    ImageView backImage;
    ShareOverlayView overlayView;
    private Uri shareUri;
    private String shareImagePath;
    private int callFrom;
    private NativieAdsShareView adsView;

    /**
     * Maps message what 0, 1 or 2 to the same value in shareActivityReturnType, always with
     * RESULT_OK, then finishes. Other values go to the default handling and leave the activity
     * open. The overlay view receives this same handler.
     */
    private Handler returnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                    intent.putExtra("shareActivityReturnType", 0);
                    setResult(RESULT_OK, intent);                
                    finish();                    
                    break;
                case 1:
                    intent.putExtra("shareActivityReturnType", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 2:
                    intent.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before the layout is inflated and before any share is
        // made from this screen.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_share);

        shareUri = getIntent().getData();
        shareImagePath = getIntent().getStringExtra("shareImagePath");
        // Both extras default to 1, and only fromGallery equal to 2 changes anything: it swaps the
        // overlay's button text for the gallery label.
        callFrom = getIntent().getIntExtra("shareActivityCallFrom", 1);
        int fromGallery = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
        if(fromGallery == 2){
            TextView tv = findViewById(R.id.share_overlay_go_to_camera);
            tv.setText(getResources().getText(R.string.share_overlay_go_to_gallery));
        }
        // Must run after the extras are read, because initViews passes callFrom, shareImagePath
        // and shareUri to the overlay.
        initViews();
        OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
        loadAds();
    }

    private void initViews() {
        backImage = findViewById(R.id.share_back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 0;
                returnHandler.sendMessage(message);
            }
        });
        overlayView = findViewById(R.id.share_overlay_view);
        overlayView.setFromActivity(callFrom);
        overlayView.setReturnHandler(returnHandler);
        overlayView.setShareInfo(shareImagePath, shareUri);
        // The ad view stays invisible until the native ad manager reports it bound, so an empty ad
        // area is not shown.
        adsView = overlayView.findViewById(R.id.nativeadstopview);
        adsView.setVisibility(View.INVISIBLE);
        // A slot whose last load failed is destroyed and loaded again before binding; otherwise
        // the existing slot is bound as it stands.
        if (NativeAdManager.hasFailed(255)) {
            NativeAdManager.destroy(255);
            NativeAdManager.load(this, 255);
        }
        NativeAdManager.bind(255, adsView.getViewBinder(), new NativeAdManager.NativeAdCallback() {
            @Override
            public void onBound() {
                adsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClicked() {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns type 0, the same as the back image, but sets the result directly
        // instead of going through the handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("shareActivityReturnType", 0);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the overlay buttons' backgrounds each time the screen comes back to the front.
        overlayView.resetButtonBackgrounds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener set in loadAds so its callbacks stop reaching this activity.
        InterstitialAdManager.clearListener(254);
    }

    private void loadAds(){
        // A new interstitial is loaded only when none exists or the last one failed; otherwise the
        // existing one is kept.
        if (!InterstitialAdManager.contains(254)
                || InterstitialAdManager.hasFailed(254)) {
            InterstitialAdManager.destroy(254);
            InterstitialAdManager.load(this, 254);
        }
        InterstitialAdManager.setCallback(254, new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it loads. After a failure or a close it is
                // destroyed, so the next visit loads a fresh one.
                InterstitialAdManager.show(254);
            }
            @Override
            public void onAdFailed() {
                InterstitialAdManager.destroy(254);
            }
            @Override
            public void onAdClosed() {
                InterstitialAdManager.destroy(254);
            }
        });
    }
}
