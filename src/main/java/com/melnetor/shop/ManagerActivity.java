/*
 * Hosts a ResourceManagerViewMode screen built in onCreate. The tab index comes from the stat_cate
 * extra, or 0 when it is absent. Back closes the activity, restore only shows a toast, and destroy
 * is forwarded to the view.
 */
package com.melnetor.shop;

import android.os.Bundle;
import android.view.View;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.util.ToastUtil;
import com.cydelor.shop.ui.home.ResourceManagerViewMode;

public class ManagerActivity extends BaseActivity {

    private ResourceManagerViewMode shopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        shopView = new ResourceManagerViewMode(this,
                getSupportFragmentManager(), getIntent().getIntExtra("stat_cate", 0));
        shopView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shopView.setRestoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(getApplicationContext(), "On Restore Click");
            }
        });
        setContentView(shopView.getContentView());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shopView is always set here, because onCreate always calls initViews before the activity
        // can be destroyed.
        shopView.onDestroy();
    }
}
