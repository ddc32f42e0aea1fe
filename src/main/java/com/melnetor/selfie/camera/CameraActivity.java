package com.melnetor.selfie.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melnetor.selfie.R;

/**
 * The selfie camera screen, started by the home screen's camera button, the gallery, the editor,
 * the share screen and push messages.
 */
public class CameraActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.iv_camera_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_camera_back) {
            finish();
        }
    }
}
