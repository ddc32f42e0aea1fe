package com.rendalia.selfie.statictemplate.cloud;

/** Event names of the ad-backed pages. */
public class AdEventIds {

    /** The cloud processing page, which shows a native ad while a cloud style is made. */
    public static class Process {
        public static String show() {
            return "ad_3d_process_show";
        }

        public static String closeClick() {
            return "ad_3d_process_close_click";
        }

        public static String failed() {
            return "ad_3d_process_failed";
        }
    }
}
