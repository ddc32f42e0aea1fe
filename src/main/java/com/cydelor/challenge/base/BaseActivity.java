package com.cydelor.challenge.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/** Base of the community screens: sets the layout, then binds the views, then loads the data. */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initData();
    }

    protected abstract void initLayout();

    protected abstract void initViews();

    protected abstract void initData();
}
