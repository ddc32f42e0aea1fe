/*
 * Maps media type names to integer codes and back, and sorts codes into slide-like and video-like
 * groups. The two mappings are inverses for the nine names with codes 2 to 10. An empty or unknown
 * name gives 0, and 0, 1 or any other unknown code gives an empty string. Codes 5 (audio) and 7
 * (image) belong to neither group.
 */
package com.cydelor.slideplayersdk.mediatype;

import android.text.TextUtils;

public interface MediaTypes {

    public static class TypeNames {

        public static int typeFromName(String name) {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }

            // Matching is exact and case-sensitive, so "Slide" gives 0.
            if (TextUtils.equals("slide", name)) {
                return 2;
            }
            if (TextUtils.equals("video", name)) {
                return 3;
            }
            if (TextUtils.equals("video1", name)) {
                return 4;
            }
            if (TextUtils.equals("audio", name)) {
                return 5;
            }
            if (TextUtils.equals("dyText", name)) {
                return 6;
            }
            if (TextUtils.equals("image", name)) {
                return 7;
            }
            if (TextUtils.equals("videoRGB", name)) {
                return 8;
            }
            if (TextUtils.equals("videoRGBA", name)) {
                return 9;
            }
            if (TextUtils.equals("videoSticker", name)) {
                return 10;
            }

            return 0;
        }

        public static String nameFromType(int type) {
            switch (type) {
                case 2:
                    return "slide";
                case 7:
                    return "image";
                case 3:
                    return "video";
                case 4:
                    return "video1";
                case 8:
                    return "videoRGB";
                case 9:
                    return "videoRGBA";
                case 10:
                    return "videoSticker";
                case 5:
                    return "audio";
                case 6:
                    return "dyText";
            }

            // Also reached for 0, so an unknown name turned into a code and back becomes an empty
            // string.
            return "";
        }
    }

    public static class TypeChecks {

        public static boolean isSlideLike(int type) {
            // dyText (6) and videoSticker (10) count as slide-like together with slide (2).
            return type == 2 || type == 6 || type == 10;
        }

        public static boolean isVideoLike(int type) {
            // Covers video, video1, videoRGB and videoRGBA; videoSticker is not included.
            return type == 4 || type == 3 || type == 8 || type == 9;
        }
    }
}
