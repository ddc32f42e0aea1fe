/*
 * Shows the signed-in user's own profile and keeps it in step with the server and with the account
 * stored in UserManager. Creation loads a clone of the stored account. It then either fetches the
 * full user info once behind a loading dialog, or refreshes only the gallery list and the like
 * count, writing each result back to UserManager and the view. mEditable blocks the edit entry
 * points until that loading has run. Results from the edit, login and gallery screens reload the
 * clone, retry the loading, or apply a new gallery list.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.userprofile.view.UserProfileView;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

import java.util.ArrayList;
import java.util.List;

@Activity(path = "challenge/user/profile")
public class CurrentUserProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUESTCODE_EDIT_USER_PROFILE = 1;
    private static final int REQUESTCODE_LOGIN = 2;
    /**
     * Public, unlike the other two request codes, so it can be used outside this class, and its
     * result is handled in onActivityResult.
     */
    public static final int REQUESTCODE_JUMP_TO_CHALLENGE_GALLERY = 3;
    private UserInfo mUserInfo;
    private UserProfileView mUserProfileView;
    /**
     * While false, both edit entry points show a server-error toast instead of opening the editor.
     */
    private boolean mEditable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records this activity's onCreate time for Firebase Performance start tracing before the
        // base class runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onCreate(savedInstanceState);
        // This must run before initUserInfo, which reads mUserInfo's uid and token.
        refreshUserInfo();
        if (mUserInfo != null) {
            initUserInfo();
        }
        initEditAnim();
    }

    /**
     * The user_profile_update flag is set only on a successful full fetch, so a failed first fetch
     * is tried again on the next visit or after login.
     */
    private void initUserInfo() {
        if(!ChallengeConfig.isFeatureUsed(getApplicationContext(), "user_profile_update")){
            final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
            loadingDialog.show();

            UserProfileManager.getUserInfo(this, new GetUserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // Late callbacks are dropped once the screen is finishing, so a closing
                    // activity's views are never touched.
                    if (isFinishing()) {
                        return;
                    }
                    // The token of the current account is copied onto the fetched info before
                    // saving, so the stored account keeps it.
                    userInfo.token = mUserInfo.token;
                    UserManager.getInstance().updateMyAccount(userInfo);
                    // Reloads the account just saved as a new clone and redraws the view.
                    refreshUserInfo();
                    ChallengeConfig.setFeatureUsed(getApplicationContext(), "user_profile_update");
                    DialogUtil.close(loadingDialog);
                    mEditable = true;
                }

                @Override
                public void onFail(String errmsg, int code) {
                    // Code 301 shows the token-invalid toast and opens login, and a successful
                    // login returns through onActivityResult, which calls this method again.
                    if (code == 301) {
                        ToastUtils.showShortToast(getApplicationContext(),
                                getResources().getString(R.string.text_token_invalid));
                        SelfieRouterInterface.jumpToLoginActivity(CurrentUserProfileActivity.this, REQUESTCODE_LOGIN);
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(),
                                getResources().getString(R.string.user_profile_get_userinfo_failed));
                    }
                    DialogUtil.close(loadingDialog);
                }
            });
        } else {
            // The gallery and like-count requests are sent together, and each one changes only its
            // own part of mUserInfo before saving the whole object.
            UserProfileManager.getGalleryImgList(mUserInfo.uid, mUserInfo.token, new UserProfileManager.OnImageCallback() {
                @Override
                public void onSucceed(List<String> urllist) {
                    if (isFinishing()) {
                        return;
                    }
                    mUserInfo.updateGalleryList(urllist);
                    UserManager.getInstance().updateMyAccount(mUserInfo);
                    mUserProfileView.refreshUserInfo(mUserInfo);
                    mUserProfileView.refreshGalleryView();
                }

                // On failure the cached gallery and the view stay as they are.
                @Override
                public void onFailure() {

                }
            });

            UserProfileManager.getUserInfoLikeNum(mUserInfo.uid, mUserInfo.token, new UserProfileManager.OnUserInfoLikeNumCallback() {
                @Override
                public void onSucceed(int likeNum) {
                    if (isFinishing()) {
                        return;
                    }
                    mUserInfo.beLikedNum = likeNum;
                    UserManager.getInstance().updateMyAccount(mUserInfo);
                    mUserProfileView.refreshUserInfo(mUserInfo);
                    mUserProfileView.refreshUserInfoViews();
                }

                @Override
                public void onFailure() {

                }
            });
            // Set at once, before either request returns, so editing works from the stored
            // account.
            mEditable = true;
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_current_user_profile);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.user_profile_title);
        ImageView ivEdit = findViewById(R.id.iv_edit);
        ivEdit.setVisibility(View.VISIBLE);
        ivEdit.setOnClickListener(this);
        mUserProfileView = findViewById(R.id.upv_user_profile);
        // Tapping the empty head image opens the editor with add_first_cover set, and the result
        // is handled like a normal edit.
        mUserProfileView.mRLDefaultHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditable) {
                    Intent intent = new Intent(CurrentUserProfileActivity.this, ProfileEditActivity.class);
                    intent.putExtra("add_first_cover", true);
                    startActivityForResult(intent, REQUESTCODE_EDIT_USER_PROFILE);
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onResume();
        SelfieRouterInterface.onEvent("social_personpage_pv");
    }

    /**
     * Works on a clone, so changes to mUserInfo stay local until updateMyAccount saves them. With
     * no stored account the screen closes instead.
     */
    private void refreshUserInfo() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (null != mUserInfo) {
            mUserInfo = mUserInfo.clone();
            // mUserProfileView must already be assigned in initViews, or this call fails on a null
            // reference.
            mUserProfileView.refreshUserInfo(mUserInfo);
            mUserProfileView.refreshViews();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled edit or login, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_EDIT_USER_PROFILE:
                    refreshUserInfo();
                    break;
                case REQUESTCODE_LOGIN:
                    refreshUserInfo();
                    if (mUserInfo != null) {
                        initUserInfo();
                    }
                    break;
                case REQUESTCODE_JUMP_TO_CHALLENGE_GALLERY:
                    // The list is applied only when the gallery screen set need_refush_data, so a
                    // missing intent or flag leaves the gallery untouched.
                    if (data != null && data.getBooleanExtra("need_refush_data", false)) {
                        ArrayList<String> urllist = data.getStringArrayListExtra("ps_top_three_url_list");
                        mUserInfo.updateGalleryList(urllist);
                        UserManager.getInstance().updateMyAccount(mUserInfo);
                        mUserProfileView.refreshUserInfo(mUserInfo);
                        mUserProfileView.refreshGalleryView();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }

        if (view.getId() == R.id.iv_edit) {
            // The edit button follows the same mEditable rule as the head image tap, but also logs
            // a click event.
            if (mEditable) {
                SelfieRouterInterface.onEvent("social_profilepage_edit_click");
                startActivityForResult(new Intent(this, ProfileEditActivity.class), REQUESTCODE_EDIT_USER_PROFILE);
            } else {
                ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
            }
        }
    }

    /**
     * The hint overlay shows only once per install, because its flag is saved as soon as it is
     * shown, even if the user never taps it.
     */
    public void initEditAnim() {
        if (!ChallengeConfig.isFeatureUsed(getApplicationContext(), "first_enter_profile_edit_anim")) {
            View animV = findViewById(R.id.inc_edit_anim);
            animV.setVisibility(View.VISIBLE);
            animV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                }
            });
            ChallengeConfig.setFeatureUsed(getApplicationContext(), "first_enter_profile_edit_anim");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the hint overlay if it is showing, and only a second press leaves the
        // screen.
        if (findViewById(R.id.inc_edit_anim).getVisibility() == View.VISIBLE) {
            findViewById(R.id.inc_edit_anim).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // Records this activity's onStart time for start tracing before the base class runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onStart();
    }}
