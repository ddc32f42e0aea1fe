/*
 * Picks an image through an ACTION_GET_CONTENT picker, reads it fully into memory and uploads it
 * via UserProfileManager.uploadHeadImage. On success only the returned gallery list is merged into
 * the stored account, which is written back before the screen closes with RESULT_OK. A failure
 * shows an error toast and keeps the screen open.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

import java.io.InputStream;

/**
 * Sets the signed-in user's head image: a picture picked on the device is sent to the community
 * server, which puts it first in the gallery; RESULT_OK once saved.
 */
public class HeadImageEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ties the picker's result to this screen's request in onActivityResult.
     */
    private static final int REQUEST_PICK = 1;
    private UserInfo mUserInfo;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_head_image_edit);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_profile_add_photo);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo == null) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_save) {
            // The save button only opens the picker; the upload starts when a picture comes back.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled pick or a result without a content Uri are ignored.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        byte[] picture;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // A null stream from openInputStream throws here and, like a read error, ends in the
            // toast below.
            picture = in.readAllBytes();
        } catch (Exception e) {
            ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
            return;
        }
        UserProfileManager.uploadHeadImage(mUserInfo, picture, new GetUserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Only the gallery is taken from the answer; the rest of the stored account stays
                // as it was.
                mUserInfo.updateGalleryList(userInfo.galleryList);
                UserManager.getInstance().updateMyAccount(mUserInfo);
                // ProfileManager is told false right after the new gallery is stored.
                ProfileManager.getInstance().setNeedUpdate(false);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(String errmsg, int code) {
                ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
            }
        });
    }
}
