// Stand-in for Google Mobile Ads' rewarded load callback (the SDK is not served here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad() {
    }
}
