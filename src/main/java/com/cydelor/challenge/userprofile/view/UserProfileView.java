/*
 * Shows one user's profile from a UserInfo. refreshUserInfo only stores the user; refreshViews, or
 * either of its halves, then copies the stored fields into the child views found at construction.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.login.UserInfo;

/**
 * A user's profile: the cover (the first gallery photo, or the empty head image to add one), the
 * name, the description, the like count and the gallery.
 */
public class UserProfileView extends LinearLayout {
    /** The empty head image, shown while the gallery has no photo. */
    public View mRLDefaultHeadImage;
    private final ImageView mIvHeadImage;
    private final TextView mTvUserName;
    private final TextView mTvDescription;
    private final TextView mTvLikeNum;
    private final LinearLayout mLlGallery;
    private UserInfo mUserInfo;

    /**
     * Inflates view_user_profile straight into this vertical layout, since attach is true, so each
     * id below must exist in that layout.
     */
    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_user_profile, this, true);
        mRLDefaultHeadImage = findViewById(R.id.rl_default_head_image);
        mIvHeadImage = findViewById(R.id.iv_head_image);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvDescription = findViewById(R.id.tv_description);
        mTvLikeNum = findViewById(R.id.tv_like_num);
        mLlGallery = findViewById(R.id.ll_gallery);
    }

    /**
     * Touches no view; until this runs mUserInfo is null and every refresh method would fail on
     * it.
     */
    public void refreshUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void refreshViews() {
        refreshUserInfoViews();
        refreshGalleryView();
    }

    public void refreshUserInfoViews() {
        mTvUserName.setText(mUserInfo.userName);
        mTvDescription.setText(mUserInfo.description);
        // The count goes through String.valueOf because setText with an int reads it as a string
        // resource id.
        mTvLikeNum.setText(String.valueOf(mUserInfo.beLikedNum));
    }

    public void refreshGalleryView() {
        boolean empty = mUserInfo.galleryList.isEmpty();
        // With an empty gallery the empty head image shows and the cover hides; with, say, three
        // photos the reverse holds and the first photo is loaded as the cover.
        mRLDefaultHeadImage.setVisibility(empty ? VISIBLE : GONE);
        mIvHeadImage.setVisibility(empty ? GONE : VISIBLE);
        if (!empty) {
            Glide.with(getContext()).load(mUserInfo.galleryList.get(0)).into(mIvHeadImage);
        }
        // Clearing first keeps repeated refreshes from stacking a second copy of every photo.
        mLlGallery.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.user_profile_gallery_size);
        for (String url : mUserInfo.galleryList) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundResource(R.color.user_profile_photo_bg);
            mLlGallery.addView(image, new LayoutParams(size, size));
            Glide.with(getContext()).load(url).into(image);
        }
    }
}
