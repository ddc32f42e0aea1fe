/*
 * An Observable that describes one codec by a type string and a location label, plus a weakly held
 * CodecMarker callback. notifyStart and notifyStop mark the object changed and send the Integer 1
 * or -1 to every observer, and StatusObserver turns these into onStart or onStop. setChanged is
 * needed each time because Observable notifies only after it. The static checks recognise only the
 * exact strings "Decode-MediaCodec" and "Encode-MediaCodec", compared with TextUtils.equals, so a
 * null type just fails.
 */
package com.cydelor.codecsdk.base.observer;

import android.text.TextUtils;

import com.cydelor.codecsdk.base.marker.CodecMarker;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class CodecStatus extends Observable {
    private String type = "None";
    private String where = "";
    private WeakReference<CodecMarker> callbackRef;

    private CodecStatus(String codecType, String where) {
        this.type = codecType;
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getType() {
        return type;
    }

    public void notifyStart() {
        setChanged();
        notifyObservers(1);
    }

    public void notifyStop() {
        setChanged();
        notifyObservers(-1);
    }

    public static boolean isMediaCodec(String codecType) {
        return TextUtils.equals(codecType, "Decode-MediaCodec")
                || TextUtils.equals(codecType, "Encode-MediaCodec");
    }

    public static boolean isDecoder(String codecType) {
        return TextUtils.equals(codecType, "Decode-MediaCodec");
    }

    public static boolean isEncoder(String codecType) {
        return TextUtils.equals(codecType, "Encode-MediaCodec");
    }

    public static CodecStatus create(String codecType, String where) {
        return new CodecStatus(codecType, where);
    }

    public static CodecStatus createDefault(String codecType) {
        return new CodecStatus(codecType, "default");
    }

    public void setCallback(CodecMarker marker) {
        // The reference is weak, so holding a status does not keep the marker alive. Each call
        // makes a new reference object, which matters because CodecManager removes tracked
        // references by identity.
        callbackRef = new WeakReference<>(marker);
    }

    public WeakReference<CodecMarker> getCallbackRef() {
        return callbackRef;
    }
}
