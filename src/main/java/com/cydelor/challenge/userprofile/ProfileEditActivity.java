/*
 * Fills two fields from the stored account and sends a trimmed copy through
 * UserProfileManager.updateUserInfo while a loading dialog shows. On success it stores the name
 * and description the server returns. A 301 answer sends the user to the login screen; any other
 * failure only shows a toast.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

/**
 * Edits the signed-in user's name and description. Save sends them to the community server and,
 * once it has taken them, stores the account and returns RESULT_OK; back leaves without a change.
 */
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the login screen, opened when the token is no longer valid.
     */
    private static final int REQUESTCODE_LOGIN = 2;
    private UserInfo mUserInfo;
    private EditText mEtUserName;
    private EditText mEtDescription;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_profile_edit);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_profile_edit_title);
        findViewById(R.id.tv_save).setOnClickListener(this);
        mEtUserName = findViewById(R.id.et_user_name);
        mEtDescription = findViewById(R.id.et_description);
    }

    @Override
    protected void initData() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo == null) {
            finish();
            return;
        }
        mEtUserName.setText(mUserInfo.userName);
        mEtDescription.setText(mUserInfo.description);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_save) {
            save();
        }
    }

    private void save() {
        // The clone keeps mUserInfo unchanged if the request fails.
        UserInfo edited = mUserInfo.clone();
        edited.userName = mEtUserName.getText().toString().trim();
        edited.description = mEtDescription.getText().toString().trim();
        final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
        // The dialog is closed first on both answers, even if the screen is finishing.
        loadingDialog.show();
        UserProfileManager.updateUserInfo(edited, new GetUserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                DialogUtil.close(loadingDialog);
                // If the user left while the request ran, the server has the change, but it is
                // neither stored here nor reported.
                if (isFinishing()) {
                    return;
                }
                // The server's values replace the typed ones, so the stored account matches what
                // the server now holds.
                edited.userName = userInfo.userName;
                edited.description = userInfo.description;
                UserManager.getInstance().updateMyAccount(edited);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(String errmsg, int code) {
                DialogUtil.close(loadingDialog);
                // 301 means the token is no longer valid, so the user is sent to sign in again.
                if (code == 301) {
                    ToastUtils.showShortToast(getApplicationContext(), R.string.text_token_invalid);
                    SelfieRouterInterface.jumpToLoginActivity(ProfileEditActivity.this, REQUESTCODE_LOGIN);
                } else {
                    // Other codes, including -1 for a network failure, get the generic message.
                    ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
                }
            }
        });
    }
}
