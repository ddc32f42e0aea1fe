package com.melnetor.selfie;

import android.os.Bundle;

import com.cydelor.login.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A screen that hears about sign-ins: the signed-in user posted on the event bus reaches
 * onEventBusLoginAttached while the screen lives.
 */
public abstract class BaseLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusLoginAttached(UserInfo userInfo) {
	}
}
