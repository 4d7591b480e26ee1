package com.lorvebex.sdk.sy.ui;

import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.sy.SyndicateWrapper;
import com.lorvebex.sdk.ui.base.BaseActivity;

/**
 * Records which syndicate version was seen from each media entry.
 */
public class MediaViewedHelper
{
    public static void setMediaViewed(int id, BaseActivity activity)
    {
        int version = SyndicateWrapper.getVersion(activity);
        // The version is stored instead of a flag, so a new version makes older marks stale.
        GlobalSingleton.setIntPersistant(version, "sy_media_" + id, activity);
        // Also marks the whole version as seen, which clears hasNewContent.
        GlobalSingleton.setIntPersistant(version, "sy_seen", activity);
    }

    /**
     * 1 when the current version was seen from that media entry, else 0.
     */
    public static int getMediaViewed(String id, BaseActivity activity)
    {
        // The int id is written and a String id read; the keys match only when the string is the
        // decimal form of that int.
        return GlobalSingleton.getIntPersistant("sy_media_" + id, activity) == SyndicateWrapper.getVersion(activity) ? 1 : 0;
    }
}
