/*
 * Shows the stored gender and birthday. On save it sends a copy of the account with the new values
 * through UserProfileManager.updateUserInfo and stores that copy only when the server accepts it.
 * Gender is kept as 0 unset, 1 male or 2 female; birthday is kept as seconds since the epoch at
 * midnight UTC, with 0 as unset.
 */
package com.cydelor.challenge.userprofile;

import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

import java.util.Calendar;
import java.util.TimeZone;

/** Sets the signed-in user's gender and birthday on the community server; RESULT_OK once saved. */
public class GenderAndBirthdayEditActivity extends BaseActivity implements View.OnClickListener {
    private UserInfo mUserInfo;
    private RadioGroup mRgGender;
    private DatePicker mDpBirthday;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_gender_birthday_edit);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.user_profile_edit_title);
        findViewById(R.id.tv_save).setOnClickListener(this);
        mRgGender = findViewById(R.id.rg_gender);
        mDpBirthday = findViewById(R.id.dp_birthday);
    }

    @Override
    protected void initData() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo == null) {
            finish();
            return;
        }
        // Any gender other than 1 shows as female.
        if (mUserInfo.gender != 0) {
            mRgGender.check(mUserInfo.gender == 1 ? R.id.rb_male : R.id.rb_female);
        }
        if (mUserInfo.birthday != 0) {
            // Using UTC for both reading and writing keeps the stored day from shifting with the
            // device's time zone; DatePicker months are 0-based, like Calendar's.
            Calendar saved = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            saved.setTimeInMillis(mUserInfo.birthday * 1000L);
            mDpBirthday.updateDate(saved.get(Calendar.YEAR), saved.get(Calendar.MONTH), saved.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_save) {
            // -1 means no radio button is checked, so nothing is sent until a gender is picked.
            if (mRgGender.getCheckedRadioButtonId() == -1) {
                ToastUtils.showShortToast(getApplicationContext(), R.string.user_profile_pick_gender);
                return;
            }
            // Edits go to a clone, so mUserInfo stays as stored if the server refuses.
            UserInfo edited = mUserInfo.clone();
            edited.gender = mRgGender.getCheckedRadioButtonId() == R.id.rb_male ? 1 : 2;
            Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes the time fields, so the value is midnight UTC: 1 Jan 2000 gives
            // 946684800.
            birthday.clear();
            birthday.set(mDpBirthday.getYear(), mDpBirthday.getMonth(), mDpBirthday.getDayOfMonth());
            edited.birthday = birthday.getTimeInMillis() / 1000;
            UserProfileManager.updateUserInfo(edited, new GetUserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // Stores the local copy, not the server's userInfo.
                    UserManager.getInstance().updateMyAccount(edited);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(String errmsg, int code) {
                    // The screen stays open so the user can try again.
                    ToastUtils.showShortToast(getApplicationContext(), R.string.profile_server_error);
                }
            });
        }
    }
}
