/*
 * Plain Activity subclass that only stores a title View passed to setTitleView.
 */
package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";

	private View titleView;
	
	public void setTitleView(View viewToSet) {
		this.titleView = viewToSet;
	}
}
