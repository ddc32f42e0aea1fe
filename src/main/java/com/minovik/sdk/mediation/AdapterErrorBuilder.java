/*
 * Formats the errors adapters report for the init, load, load-check and show stages. Every
 * overload goes through one private builder, which writes the message and records whether the
 * network supplied a code.
 */
package com.minovik.sdk.mediation;

/**
 * Builds the errors adapters report; the message names the ad type and network it came from.
 */
public class AdapterErrorBuilder {

    /**
     * Overloads without a code pass -1, which build reads as "no network code".
     */
    public static AdapterError buildInitError(String adType, String adapterName, String message) {
        return build("init", adType, adapterName, -1, message);
    }

    public static AdapterError buildInitError(String adType, String adapterName, int code, String message) {
        return build("init", adType, adapterName, code, message);
    }

    public static AdapterError buildLoadError(String adType, String adapterName, String message) {
        return build("load", adType, adapterName, -1, message);
    }

    public static AdapterError buildLoadError(String adType, String adapterName, int code, String message) {
        return build("load", adType, adapterName, code, message);
    }

    /**
     * A load refused before it reached the network (missing id, no activity, already showing).
     */
    public static AdapterError buildLoadCheckError(String adType, String adapterName, String message) {
        return build("load check", adType, adapterName, -1, message);
    }

    public static AdapterError buildShowError(String adType, String adapterName, String message) {
        return build("show", adType, adapterName, -1, message);
    }

    public static AdapterError buildShowError(String adType, String adapterName, int code, String message) {
        return build("show", adType, adapterName, code, message);
    }

    private static AdapterError build(String stage, String adType, String adapterName, int code, String message) {
        // Example: build("load", "Banner", "InMobiAdapter", -1, "no fill") gives code -1 and the
        // message "Banner load failed, InMobiAdapter: no fill".
        AdapterError error = new AdapterError(code, adType + " " + stage + " failed, " + adapterName + ": " + message);
        // Only a real code marks the failure as coming from the network. The overloads without a
        // code, and a coded one given -1, leave the mark false.
        error.setLoadFailFromAdn(code != -1);
        return error;
    }
}
