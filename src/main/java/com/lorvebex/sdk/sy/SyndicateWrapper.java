/*
 * Persists the feed's syndicate object as JSON text under "syndicate" and reads it back for its
 * version, title and url. showSyndicate opens that page in a TextFragment on the back stack.
 * hasNewContent compares the stored "sy_seen" int with the current version.
 */
package com.lorvebex.sdk.sy;

import com.lorvebex.alphasharkbettingtips.ui.TextFragment;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * The feed's syndicate page: {"version": n, "title": "...", "url": "..."}.
 */
public class SyndicateWrapper
{
    public static void onDownloadData(JSONObject syndicate, BaseActivity activity)
    {
        GlobalSingleton.setStringPersistant(syndicate.toString(), "syndicate", activity);
    }

    static JSONObject getSyndicate(BaseActivity activity)
    {
        try
        {
            // Missing or unparsable stored text gives an empty object, so the version reads 0 and
            // the url and title are null.
            return new JSONObject(GlobalSingleton.getStringPersistant("syndicate", activity, "{}"));
        } catch (Exception e)
        {
            return new JSONObject();
        }
    }

    public static int getVersion(BaseActivity activity)
    {
        return getSyndicate(activity).optInt("version", 0);
    }

    public static void showSyndicate(int containerId, BaseActivity activity)
    {
        JSONObject syndicate = getSyndicate(activity);
        TextFragment page = new TextFragment();
        page.url = syndicate.optString("url", null);
        page.title = syndicate.optString("title", null);
        // Added over the container without replacing it, and removed again by back.
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, page, "SYNDICATE").addToBackStack("SYNDICATE").commit();
    }

    /**
     * True while the current version has not been seen.
     */
    public static boolean hasNewContent(BaseActivity activity)
    {
        // Any difference counts, so a lower version also shows as new.
        return GlobalSingleton.getIntPersistant("sy_seen", activity) != getVersion(activity);
    }
}
