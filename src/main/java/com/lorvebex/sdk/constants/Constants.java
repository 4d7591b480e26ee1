package com.lorvebex.sdk.constants;

/**
 * Ad unit ids. Placeholders: the app's real ids are not known.
 */
public class Constants
{
    /**
     * The rewarded and interstitial loaders read their ad unit ids from these getters.
     */
    public static String getBanner()
    {
        return "ca-app-pub-0000000000000000/0000000001";
    }

    public static String getInterstitial()
    {
        return "ca-app-pub-0000000000000000/0000000002";
    }

    public static String getRewarded()
    {
        return "ca-app-pub-0000000000000000/0000000003";
    }
}
