// Stand-in for Google Mobile Ads' reward listener (the SDK is not served here).
package com.google.android.gms.ads.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward();
}
