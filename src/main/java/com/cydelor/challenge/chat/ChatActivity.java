/*
 * Opened through ActivityLauncher with a ChatActivity.ActivityBundleInfo; initData reads it and
 * the signed-in account from SessionManager, and closes the screen when either is missing. Sending
 * posts the trimmed text to the chat API and, on success, stores it as info's last message, which
 * onBackPressed then packs into a MatchUser for the caller. AppConfig's in-chat flag is true only
 * while this screen is in front.
 */
package com.cydelor.challenge.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityLauncher;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.SessionManager;
import com.cydelor.challenge.server.ApiClient;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.utils.AppConfig;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.login.UserInfo;

import java.io.Serializable;

/**
 * A chat with one user: the last message, and a message box whose text goes to the community
 * server. Leaving hands the user with the last message back (extras "type" 1 and "data").
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A successful send updates it, so the result built on leaving carries the newest message.
     */
    private ActivityBundleInfo info;
    private UserInfo me;
    private TextView tvLastMessage;
    private EditText etMessage;

    public static class ActivityBundleInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String userName;
        public String uid;
        public boolean isNew;
        public int status;
        public int fIsDelete;
        public String headImage;
        public MatchUser.LastMessage lastMessage;
        public long lastTime;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_challenge_chat);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        tvLastMessage = findViewById(R.id.tv_last_msg);
        etMessage = findViewById(R.id.et_message);
    }

    @Override
    protected void initData() {
        info = (ActivityBundleInfo) getIntent().getSerializableExtra(ActivityLauncher.EXTRA_BUNDLE_INFO);
        me = SessionManager.getInstance().getUserInfo();
        // send and onBackPressed both need these; without them the screen closes before any view
        // is filled.
        if (info == null || me == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(info.userName);
        // A chat with no message yet shows an empty line.
        tvLastMessage.setText(info.lastMessage == null ? "" : info.lastMessage.msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the flag is true only while this screen is in front.
        AppConfig.getInstance().setInChat(true);
    }

    @Override
    protected void onPause() {
        AppConfig.getInstance().setInChat(false);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_send) {
            // Leading and trailing spaces are dropped, and a blank box sends nothing.
            send(etMessage.getText().toString().trim());
        }
    }

    private void send(String text) {
        if (text.isEmpty()) {
            return;
        }
        // The arguments are the other user's uid, the signed-in uid, the text and the full
        // endpoint url built from the server address.
        ApiClient.getApi().sendMessage(info.uid, me.uid, text, SessionManager.getV2Url("/chatApi/sendMessage"))
                .enqueue(new ApiCallback<BaseResponseModel<Long>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<Long> model) {
                        MatchUser.LastMessage last = new MatchUser.LastMessage();
                        last.msg = text;
                        last.fuid = me.uid;
                        last.tuid = info.uid;
                        // The Long the server returns is kept as the message's createTime.
                        last.createTime = model.data;
                        info.lastMessage = last;
                        tvLastMessage.setText(text);
                        // The box is cleared only on success, so after an error the text stays for
                        // another try.
                        etMessage.setText("");
                    }

                    @Override
                    protected void onError(BaseResponseModel<Long> model) {
                        // A server error code and no answer at all show the same toast.
                        ToastUtils.showShortToast(getApplicationContext(), R.string.toast_network_error_and_retry);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        ToastUtils.showShortToast(getApplicationContext(), R.string.toast_network_error_and_retry);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        MatchUser user = new MatchUser();
        user.uid = info.uid;
        user.userName = info.userName;
        user.recentMsg = info.lastMessage;
        Intent data = new Intent();
        // type 1 and the MatchUser under "data" are the extras the caller reads back; recentMsg
        // stays null when no message was ever shown or sent.
        data.putExtra("type", 1);
        data.putExtra("data", user);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
