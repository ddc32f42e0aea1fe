package com.cydelor.share;

/** The share screen's resources, under the names its classes use: the app's R. */
public final class ShareRes {
    public static final class drawable {
        public static final int share_facebook_select = R.drawable.share_facebook_select;
        public static final int share_instagram_select = R.drawable.share_instagram_select;
        public static final int share_messenger_select = R.drawable.share_messenger_select;
        public static final int share_more_select = R.drawable.share_more_select;
        public static final int share_qq_select = R.drawable.share_qq_select;
        public static final int share_quan_select = R.drawable.share_quan_select;
        public static final int share_twitter_select = R.drawable.share_twitter_select;
        public static final int share_wechat_select = R.drawable.share_wechat_select;
        public static final int share_whataapp_normal_new = R.drawable.share_whataapp_normal_new;
        public static final int logo = R.drawable.logo;
    }

    public static final class id {
        public static final int icon_image = R.id.icon_image;
        public static final int icon_txt = R.id.icon_txt;
        public static final int nativeadstopview = R.id.nativeadstopview;
        public static final int share_back_image = R.id.share_back_image;
        public static final int share_overlay_go_to_camera = R.id.share_overlay_go_to_camera;
        public static final int share_overlay_view = R.id.share_overlay_view;
    }

    public static final class raw {
        public static final int share_twitter = R.raw.share_twitter;
    }

    public static final class layout {
        public static final int activity_share = R.layout.activity_share;
        public static final int share_item = R.layout.share_item;
    }

    public static final class string {
        public static final int qq = R.string.qq;
        public static final int share_overlay_go_to_gallery = R.string.share_overlay_go_to_gallery;
        public static final int sns_label_facebook = R.string.sns_label_facebook;
        public static final int sns_label_fbmessenger = R.string.sns_label_fbmessenger;
        public static final int sns_label_instagram = R.string.sns_label_instagram;
        public static final int sns_label_more = R.string.sns_label_more;
        public static final int sns_label_twitter = R.string.sns_label_twitter;
        public static final int sns_label_whatsapp = R.string.sns_label_whatsapp;
        public static final int sns_wechat = R.string.sns_wechat;
        public static final int wechatfg = R.string.wechatfg;
        public static final int wechat_notinstall_alert = R.string.wechat_notinstall_alert;
        public static final int share_our_app_to_wechat_title = R.string.share_our_app_to_wechat_title;
        public static final int share_out_app_to_twitter = R.string.share_out_app_to_twitter;
        public static final int twitter_notinstall_alert = R.string.twitter_notinstall_alert;
    }
}
