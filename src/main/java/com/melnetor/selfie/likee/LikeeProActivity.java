package com.melnetor.selfie.likee;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.CommonUtils;

/**
 * The promotion page of Likee, where stories are posted: its close button leaves, its download
 * button opens Likee's store page (in the Play Store when it is installed).
 */
public class LikeeProActivity extends BaseActivity implements View.OnClickListener {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=video.like";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LikeeProActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filmorago_pro);
        findViewById(R.id.iv_story_close).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_download) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK));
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
