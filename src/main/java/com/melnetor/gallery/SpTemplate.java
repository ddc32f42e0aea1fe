/*
 * Singleton holding process-wide state for a cloud template: its style, a type value, whether a
 * resource download is pending, and a Boolean callback. Readiness requires a style, a type other
 * than the initial 1, and no pending download. retry starts a download through ResourceDownloader
 * and arms the callback, and the next setDownloadPending call delivers the new pending value to
 * that callback exactly once.
 */
package com.melnetor.gallery;

import com.melnetor.d.ResultCallback;
import com.rendalia.selfie.statictemplate.cloud.CloudBean;
import com.rendalia.selfie.statictemplate.utils.ResourceDownloader;
import com.cydelor.common.utils.LogUtil;

public final class SpTemplate {
    public static final SpTemplate INSTANCE = new SpTemplate();

    public static final String TAG = "SpTemplate";

    private static CloudBean templateStyle;
    /**
     * Starts at 1, which isReady treats as not ready until setType stores another value.
     */
    private static int type = 1;
    private static boolean downloadPending = false;
    private static boolean mCallbackPending = false;
    private static ResultCallback<Boolean> callback = null;

    private SpTemplate() {
        super();
    }

    public final ResultCallback<Boolean> getCallback() {
        return callback;
    }

    public final boolean getDownloadPending() {
        return downloadPending;
    }

    public final CloudBean getTemplateStyle() {
        return templateStyle;
    }

    public final int getType() {
        return type;
    }

    public final boolean isReady() {
        return (templateStyle != null && type != 1 && !downloadPending);
    }

    public final void retry() {
        LogUtil.log(TAG, "retry " + downloadPending);
        // If a download is already pending, only the callback is armed, so the result of the
        // current download is reported instead of starting a second one.
        if (downloadPending) {
            mCallbackPending = true;
            return;
        }
        setDownloadPending(true);
        mCallbackPending = true;
        LogUtil.log(TAG, "to download resource!");
        ResourceDownloader.INSTANCE.download();
    }

    public final void setCallback(ResultCallback<Boolean> _callback) {
        if (_callback == null) {
            // Clearing the callback also disarms any pending notification, so a later state change
            // will not report to a callback set afterwards.
            mCallbackPending = false;
        }
        callback = _callback;
    }

    public final void setDownloadPending(boolean _pending) {
        LogUtil.log(TAG, "Download pending! " + _pending + ", callback " + mCallbackPending);
        // The armed callback fires before the field is updated and is then disarmed. For example,
        // after retry, the download's setDownloadPending(true) fires it with true, and a later
        // setDownloadPending(false) does not fire it.
        if (mCallbackPending) {
            mCallbackPending = false;
            if (callback != null) {
                callback.doCallback(_pending);
            }
        }
        downloadPending = _pending;
    }

    public final void setTemplateStyle(CloudBean style) {
        templateStyle = style;
    }

    public final void setType(int _type) {
        type = _type;
    }
}
