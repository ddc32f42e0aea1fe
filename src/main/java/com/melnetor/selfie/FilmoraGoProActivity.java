package com.melnetor.selfie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnetor.analytics.StatHelper;
import com.melnetor.util.CommonUtils;

/**
 * The promotion page of FilmoraGo, the slideshow maker that videos are edited with: its close
 * button leaves, its download button opens the app's store page (in the Play Store when it is
 * installed). "from" names the screen that opened it. Likee's page is this one with its own link.
 */
public class FilmoraGoProActivity extends BaseActivity implements View.OnClickListener {
    private static final String STORE_LINK =
            "https://play.google.com/store/apps/details?id=com.wondershare.filmorago&referrer=utm_source%3Dgx_selfie";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filmorago_pro);
        findViewById(R.id.iv_story_close).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
        logShow();
    }

    protected String storeLink() {
        return STORE_LINK;
    }

    protected void logShow() {
        StatHelper.onEventSource(getApplicationContext(), "filmorago_propage_show", getIntent().getStringExtra("from"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink()));
            if (CommonUtils.isPackageInstalled(this, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
            }
        } else {
            finish();
        }
    }
}
