package com.minovik.sdk.utils;

public class CommonConstants {

    /**
     * Ad types under the names the server config gives them (Placement.getAdType()).
     */
    public enum ADTYPE {
        AD_TYPE_NATIVE_CN("原生广告"),
        AD_TYPE_INTERSTITIAL_CN("插屏广告"),
        AD_TYPE_REWARD_VIDEO_CN("激励视频广告"),
        AD_TYPE_REWARD_INTERSTITIAL_CN("插页式激励视频广告"),
        AD_TYPE_BANNER_CN("横幅广告"),
        AD_TYPE_SPLASH_CN("开屏广告"),
        AD_TYPE_MREC_CN("MREC广告");

        public final String name;

        ADTYPE(String name) {
            this.name = name;
        }

        public static ADTYPE of(String name) {
            for (ADTYPE type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Reload priority of an ad type: LEVEL_1_MAX first.
     */
    public enum ADTYPELEVEL {
        LEVEL_1_MAX,
        LEVEL_2,
        LEVEL_3,
        LEVEL_4,
        LEVEL_5_MIN
    }
}
