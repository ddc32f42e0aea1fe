/* Stand-in for the Facebook SDK's photo share content (here one photo). */
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {

    private SharePhotoContent(SharePhoto photo) {
        super(photo == null ? null : photo.getImageUrl());
    }

    public static final class Builder {
        private SharePhoto photo;

        public Builder addPhoto(SharePhoto photo) {
            this.photo = photo;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photo);
        }
    }
}
