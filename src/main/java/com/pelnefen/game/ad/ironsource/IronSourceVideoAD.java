/*
 * Plays ironSource rewarded videos and relays their lifecycle to an IVideoAdListener. onInit
 * clears the reward flag and registers a RewardedVideoListener that forwards open, start, end,
 * reward, click and show-failure events. The reward callback sets hasReward, and the close
 * callback passes that flag to onDismissed, so the game learns whether the user earned the reward.
 * load fetches nothing: it reports success or failure from the SDK's current availability. show
 * plays a video only when one is available. This class never calls IronSource.init itself.
 */
package com.pelnefen.game.ad.ironsource;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;

@Keep
public class IronSourceVideoAD extends BaseVideoAd {

    private static final String TAG = IronSourceVideoAD.class.getSimpleName();
    /**
     * Kept in a field after it is handed to the SDK in onInit.
     */
    RewardedVideoListener rewardedVideoListener;
    /**
     * Reset to false only in onInit and set to true by the reward callback. It is read when the
     * video closes.
     */
    boolean hasReward = false;

    public IronSourceVideoAD(Context context, ViewGroup container, String posId, String adappId, int adtype, IVideoAdListener listener) {
        super(context, container, posId, adappId, adtype, listener);
    }

    @Override
    protected void onInit() {
        hasReward = false;

        // Any exception while building or registering the listener is printed and swallowed, which
        // leaves this ad without SDK callbacks.
        try {
            rewardedVideoListener = new RewardedVideoListener() {
                /*
                 * Invoked when the RewardedVideo ad view has opened.
                 */
                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d(TAG, "onRewardedVideoAdOpened");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onPresent();
                    }
                }

                /*
                 * Invoked when the RewardedVideo ad view is about to be closed.
                 */
                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d(TAG, "onRewardedVideoAdClosed");
                    if (mVideoAdListener != null) {
                        // Reports true only if onRewardedVideoAdRewarded ran before this close
                        // callback; otherwise the listener is told no reward was earned.
                        mVideoAdListener.onDismissed(hasReward);
                    }
                }

                /*
                 * Invoked when there is a change in the ad availability status.
                 */
                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {

                }

                /*
                 * Invoked when the video ad starts playing.
                 */
                @Override
                public void onRewardedVideoAdStarted() {
                    Log.d(TAG, "onRewardedVideoAdStarted");
                    if (mVideoAdListener != null) {
                        // Start and end are separate from open and close, so a listener may
                        // receive onPresent before onVideoStart.
                        mVideoAdListener.onVideoStart();
                    }
                }

                /*
                 * Invoked when the video ad finishes playing.
                 */
                @Override
                public void onRewardedVideoAdEnded() {
                    Log.d(TAG, "onRewardedVideoAdEnded");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onVideoComplete();
                    }
                }

                /*
                 * Invoked when the user completed the video and should be rewarded.
                 *
                 * @param - placement - the Placement the user completed a video from.
                 */
                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    Log.d(TAG, "onRewardedVideoAdRewarded");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onStimulateSuccess();
                    }
                    // The flag is set after the listener is notified, so code inside
                    // onStimulateSuccess still sees the earlier value of hasReward.
                    hasReward = true;
                }

                /*
                 * Invoked when RewardedVideo call to show a rewarded video has failed.
                 * Error code 509 is not reported to the listener.
                 */
                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError error) {
                    Log.d(TAG, "onRewardedVideoAdShowFailed");
                    // Failures with code 509 are logged but not forwarded, so the listener gets no
                    // callback for them. Every other code reaches onFailed with its message.
                    if (error.getErrorCode() != 509) {
                        if (mVideoAdListener != null) {
                            mVideoAdListener.onFailed(error.getErrorMessage());
                        }
                    }
                }

                /*
                 * Invoked when the end user clicked on the RewardedVideo ad
                 */
                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    Log.d(TAG, "onRewardedVideoAdClicked");
                    if (mVideoAdListener != null) {
                        mVideoAdListener.onClick();
                    }
                }

            };

            //Set the listener for the RewardedVideo events
            IronSource.setRewardedVideoListener(rewardedVideoListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        Log.d(TAG, "show ...");
        // If nothing is available, the call is skipped without any callback, so callers learn
        // availability through load.
        if (IronSource.isRewardedVideoAvailable()) {
            Log.d(TAG, "ready to  show ...");
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void load() {
        Log.d(TAG, "loading ...");
        // Availability is read from the SDK as it stands and no new request is made, so the answer
        // depends only on what the SDK already holds.
        if (IronSource.isRewardedVideoAvailable()) {
            Log.d(TAG, "isRewardedVideoAvailable: true");
            // Load results go to mAdListener from the base class, not to mVideoAdListener, which
            // receives the playback events.
            if (mAdListener != null) {
                mAdListener.onAdLoaded(1);
            }
        } else {
            Log.d(TAG, "isRewardedVideoAvailable: false");
            if (mAdListener != null) {
                // Failure is reported with this fixed message rather than an SDK error.
                mAdListener.onFailed("isRewardedVideoAvailable: false");
            }
        }
    }

    @Override
    public void destroy() {

    }

}
