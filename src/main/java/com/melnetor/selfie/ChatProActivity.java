/*
 * A full-screen promo page that opens the link given in the intent's "url" extra. onCreate reads
 * "url" and "from" and sets click listeners. onResume logs a show event chosen by "from" and hides
 * the system bars. A click on the button, logo or title logs a click event and calls
 * openMarketLink. That method opens the link through the com.android.vending package when it is
 * installed, otherwise through any viewer. It then reports the link, the install state, network
 * availability and whether the launch failed.
 */
package com.melnetor.selfie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnetor.analytics.StatHelper;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.util.CommonUtils;
import com.melnetor.util.NetworkUtils;

import java.util.HashMap;

public class ChatProActivity extends BaseActivity implements View.OnClickListener{
	
	private String chatUrl;
	private String fromPage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_pro);
		chatUrl = getIntent().getStringExtra("url");
		fromPage = getIntent().getStringExtra("from");
		initViews();
	}

	@Override
	protected void onResume() {
		// Only "homepage", "sharepage" and "sharepage_banner" map to events; a null or any other
		// value logs nothing.
		if(fromPage != null){
			if(fromPage.equals("homepage")){
				OnEvent.onEvent(this, "homeicon_introduce_probtn_show");
			} else if(fromPage.equals("sharepage")){
				OnEvent.onEvent(this, "shareicon_introduce_probtn_show");
			} else if(fromPage.equals("sharepage_banner")){
				OnEvent.onEvent(this, "shareBanner_introduce_probtn_show");
			}
		}
		// The bars are hidden before super.onResume, which then applies the layout direction.
		hideSystemUi();
		super.onResume();
	}

	private void hideSystemUi() {
		// Below API 19 there is no immersive-sticky flag; from 19 on, sticky immersive hides the
		// bars again after a swipe reveals them.
		if (Build.VERSION.SDK_INT < 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else {
			if (Build.VERSION.SDK_INT >= 19) {
				View decorView = getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
				uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
	}

	private void initViews() {
		findViewById(R.id.tv_chat_close).setOnClickListener(this);
		findViewById(R.id.bt_chat_jump_gp).setOnClickListener(this);
		findViewById(R.id.iv_chat_logo).setOnClickListener(this);
		findViewById(R.id.rl_chat_title).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_chat_jump_gp:
		case R.id.iv_chat_logo:
		case R.id.rl_chat_title:
			// The same three "from" values as in onResume choose the click event.
			if(fromPage != null){
				if(fromPage.equals("homepage")){
					OnEvent.onEvent(this, "homeicon_introduce_probtn_click");
				} else if(fromPage.equals("sharepage")){
					OnEvent.onEvent(this, "shareicon_introduce_probtn_click");
				} else if(fromPage.equals("sharepage_banner")){
					OnEvent.onEvent(this, "shareBanner_introduce_probtn_click");
				}
			}
			openMarketLink();
			break;
		case R.id.tv_chat_close:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	private void openMarketLink() {
		// Without a "url" extra, the click does nothing and no stat is sent.
		if (chatUrl == null) {
			return ;
		}
		Uri uri = Uri.parse(chatUrl);
		String valueOfNet = "true", valueOfException = "false";
		HashMap<String, String> params = new HashMap<>();
		params.put("link", chatUrl);
		try {
			// If no app can handle the URI, a toast is shown and code_exception becomes "true";
			// gp_install is then left out of the map.
			if (CommonUtils.isPackageInstalled(this, "com.android.vending") ) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("com.android.vending");  
				startActivity(intent);
				params.put("gp_install", "true");
			}else{
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				params.put("gp_install", "false");
			}
		}catch(ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
			valueOfException = "true";
		}
		// Network availability is checked after the launch attempt and only recorded in the stat,
		// not used to decide anything.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			valueOfNet = "false";
		}
		params.put("network", valueOfNet);
		params.put("code_exception", valueOfException);
		StatHelper.onEventWithMap(getApplicationContext(), "introduce_propage_btn_click", params);
	}

	@Override
	public boolean needsAdHandling() {
		return false;
	}

	@Override
	protected boolean isForceLtr() {
		return false;
	}
}
