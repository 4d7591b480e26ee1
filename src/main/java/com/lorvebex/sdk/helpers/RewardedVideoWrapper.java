/*
 * Loads one rewarded ad per call and shows it as soon as it loads. adWasDisplayed runs on the
 * reward, and also after a load failure or an unrewarded dismissal when the caller's callback
 * returns true.
 */
package com.lorvebex.sdk.helpers;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * Loads and shows a rewarded ad. A failure callback that returns true lets the caller go on as if
 * the ad had been watched.
 */
public class RewardedVideoWrapper
{
    public interface RewardedVideoCallbacks
    {
        void adWasDisplayed();

        boolean adNotLoaded();

        boolean onAdDenied();
    }

    public static void startRewardedVideo(BaseActivity activity, RewardedVideoCallbacks callbacks)
    {
        RewardedAd.load(activity, Constants.getRewarded(), new AdRequest.Builder().build(), new RewardedAdLoadCallback()
        {
            @Override
            public void onAdLoaded(RewardedAd ad)
            {
                // Set by the reward callback, so the dismissal handler can tell a watched ad from
                // one closed early.
                boolean[] earned = {false};
                ad.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        // When the reward was earned, adWasDisplayed has already run, so nothing
                        // more happens; otherwise onAdDenied decides whether it runs now.
                        if (!earned[0] && callbacks.onAdDenied()) callbacks.adWasDisplayed();
                    }
                });
                ad.show(activity, () -> {
                    earned[0] = true;
                    callbacks.adWasDisplayed();
                });
            }

            @Override
            public void onAdFailedToLoad()
            {
                // When adNotLoaded returns false, the caller gets no further callback.
                if (callbacks.adNotLoaded()) callbacks.adWasDisplayed();
            }
        });
    }
}
