package com.melnetor.selfie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnetor.config.ShareConstant;
import com.melnetor.selfie.camera.CameraActivity;

/**
 * The route "dispatchact": opens the screen its return type ("shareActivityReturnType") names, as
 * the home gallery's camera item and extra action ask (2: the camera), and closes.
 */
public class DispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int returnType = getIntent().getIntExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NONE);
        if (returnType == ShareConstant.RETURN_TYPE_CAMERA) {
            startActivity(new Intent(this, CameraActivity.class));
        }
        finish();
    }
}
