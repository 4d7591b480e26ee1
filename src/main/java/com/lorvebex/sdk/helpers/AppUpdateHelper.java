/*
 * Compares the feed settings' version_code with this build's and, when the feed's is higher, shows
 * a dialog whose Update button opens the app's store page; a missing version_code counts as 0, so
 * it never prompts.
 */
package com.lorvebex.sdk.helpers;

import android.app.AlertDialog;

import com.lorvebex.alphasharkbettingtips.BuildConfig;
import com.lorvebex.sdk.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * Offers the update when the feed's settings name a newer version_code than this build's.
 */
public class AppUpdateHelper
{
    public static void init(BaseActivity activity, JSONObject settings)
    {
        if (settings.optInt("version_code", 0) <= BuildConfig.VERSION_CODE) return;
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of the app is available.")
                .setPositiveButton("Update", (dialog, which) -> AppUtils.rateUs(activity))
                .setNegativeButton("Later", null)
                .show();
    }
}
