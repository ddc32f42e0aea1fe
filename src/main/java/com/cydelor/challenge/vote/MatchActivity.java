package com.cydelor.challenge.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.challenge.R;
import com.cydelor.challenge.chat.ChatListFragment;

/**
 * The match screen, holding the chat list page and the one-time guide to a new match (its layer,
 * the avatar's frame and image, the arrow). Results of the screens the page opens go back to it;
 * the page's "find more" and like-count taps leave for the screen that opened this one.
 */
public class MatchActivity extends AppCompatActivity {
    public View guideLayout;
    public View guideAvatarContainer;
    public ImageView guideAvatarImage;
    public View guideArrowView;
    private ChatListFragment chatListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_match);
        guideLayout = findViewById(R.id.ll_guide);
        guideAvatarContainer = findViewById(R.id.rl_guide_avatar);
        guideAvatarImage = findViewById(R.id.iv_guide_avatar);
        guideArrowView = findViewById(R.id.iv_guide_arrow);
        guideLayout.setOnClickListener(v -> v.setVisibility(View.GONE));
        if (savedInstanceState == null) {
            chatListFragment = new ChatListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_chat_list, chatListFragment).commitNow();
        } else {
            chatListFragment = (ChatListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_chat_list);
        }
        chatListFragment.setBackClickListener(openMyLike -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatListFragment.onPageShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!chatListFragment.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
