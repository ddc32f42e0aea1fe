package com.vallavan.lib.leto.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.interfaces.LetoContainer;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;

public class LetoWebContainerActivity extends FragmentActivity implements ILetoContainerProvider {
    private View titleBar;
    private ImageView backButton;
    private TextView titleView;

    private LetoWebContainerFragment fragment;

    @Keep
    public static void start(Context context,
                             String cUrl,
                             String appId,
                             boolean isGame,
                             String appOrientation,
                             String icon,
                             int packageType) {

        if(context != null) {
            Intent intent = new Intent(context, LetoWebContainerActivity.class);
            intent.putExtra("c_url", cUrl);
            intent.putExtra("app_orientation", appOrientation);
            intent.putExtra("show_title_bar", false);
            intent.putExtra("user_id", LoginManager.getUserId(context));
            intent.putExtra("app_id", appId);
            intent.putExtra("is_standalone_game", isGame);
            intent.putExtra("game_icon", icon);
            intent.putExtra("package_type", packageType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Keep
    public static void start(Context context,
                             String cUrl,
                             String appOrientation) {
        if(context != null) {
            Intent intent = new Intent(context, LetoWebContainerActivity.class);
            intent.putExtra("c_url", cUrl);
            intent.putExtra("app_orientation", appOrientation);
            intent.putExtra("show_title_bar", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Keep
    public static void start(Context context,
                             String cUrl,
                             String appOrientation,
                             String title,
                             String titleBackgroundColor) {

        if(context != null) {
            Intent intent = new Intent(context, LetoWebContainerActivity.class);
            intent.putExtra("c_url", cUrl);
            intent.putExtra("app_orientation", appOrientation);
            intent.putExtra("show_title_bar", !TextUtils.isEmpty(title));
            intent.putExtra("title", title);
            intent.putExtra("title_bg", titleBackgroundColor);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Leto.init(this);

        setContentView(MResource.getIdByName(this, "R.layout.leto_web_container_activity"));

        titleBar = findViewById(MResource.getIdByName(this, "R.id.title_bar"));
        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        titleView = findViewById(MResource.getIdByName(this, "R.id.title"));

        Intent intent = getIntent();
        boolean showTitleBar = intent.getBooleanExtra("show_title_bar", false);
        String appId = intent.getStringExtra("app_id");
        String icon = intent.getStringExtra("game_icon");
        int scene = intent.getIntExtra("scene", 0);
        String clientKey = intent.getStringExtra("client_key");
        boolean isGame = intent.getBooleanExtra("is_standalone_game", false);
        String title = intent.getStringExtra("title");
        String cUrl = intent.getStringExtra("c_url");
        int packageType = intent.getIntExtra("package_type",0);
        String appOrientation = intent.getStringExtra("app_orientation");
        String titleBackgroundColor = intent.getStringExtra("title_bg");
        if(TextUtils.isEmpty(titleBackgroundColor)) {
            titleBackgroundColor = "";
        }

        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        titleBar.setBackgroundColor(ColorUtil.parseColor(titleBackgroundColor));

        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(appOrientation) || !appOrientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null) {
            fragment = (LetoWebContainerFragment) getSupportFragmentManager()
                    .findFragmentById(MResource.getIdByName(this, "R.id.container"));
            return;
        }
        fragment = TextUtils.isEmpty(appId) ? LetoWebContainerFragment.create(cUrl)
                : LetoWebContainerFragment.create(
                cUrl,
                appId,
                icon,
                appOrientation,
                isGame,
                scene,
                clientKey,
                packageType
        );
        getSupportFragmentManager().beginTransaction()
                .add(MResource.getIdByName(this, "R.id.container"), fragment).commit();
    }

    @Override
    public LetoContainer getLetoContainer() {
        return fragment;
    }
}
