/*
 * Tracks whether apps promoted through banner clicks get installed. A click sends a remote event,
 * adds the package to a stored JSON list of apps to check, records the click with its time, and
 * enqueues three delayed InstallCheckWorker runs. Each run calls checkAll, which tests every
 * listed package against the package manager and sends install events. All state sits in one
 * private preferences file under per-package keys. Remote events are fire-and-forget GET requests
 * on the shared Volley queue.
 */
package com.lorvebex.sdk.helpers.smartbanners.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.lorvebex.sdk.singleton.GlobalSingleton;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallTracker {

    /**
     * Preferences file shared by every read and write here; changing it loses all stored click and
     * install state.
     */
    private static String prefs_name = "==prefs::un24621";

    /**
     * The first tracked click on a package sends "click_u" and later ones send "click", because
     * the click flag is set only after the event is sent. Each click also restarts the four-hour
     * window used by check, because it overwrites the click time.
     */
    public static void click(Context ctx, String app_name) {

        int clicked = getAppClicked(ctx, app_name);

        if(clicked==0) {
            saveAppActionRemote(ctx, app_name, "click_u");
        }else {
            saveAppActionRemote(ctx, app_name, "click");
        }

        saveAppToCheck(ctx, app_name);
        saveAppClicked(ctx, app_name);

        // Scheduled on every click, so repeated clicks queue additional sets of checks.
        setCheckAlarm(ctx);
    }

    /**
     * All three delays fall inside the four-hour window that check requires; the last runs at 180
     * of 240 minutes.
     */
    private static void setCheckAlarm(Context ctx) {

        // Checks after 1, 16 and 180 minutes from now
        WorkRequest checkWorkRequest =
                new OneTimeWorkRequest.Builder(InstallCheckWorker.class)
                        .setInitialDelay(1, TimeUnit.MINUTES)
                        .build();

        WorkRequest checkWorkRequest2 =
                new OneTimeWorkRequest.Builder(InstallCheckWorker.class)
                        .setInitialDelay(16, TimeUnit.MINUTES)
                        .build();

        WorkRequest checkWorkRequest3 =
                new OneTimeWorkRequest.Builder(InstallCheckWorker.class)
                        .setInitialDelay(180, TimeUnit.MINUTES)
                        .build();

        WorkManager.getInstance(ctx).enqueue(checkWorkRequest);
        WorkManager.getInstance(ctx).enqueue(checkWorkRequest2);
        WorkManager.getInstance(ctx).enqueue(checkWorkRequest3);
    }

    /**
     * Returns 1 once saveAppClicked has run for the package, else 0; getAppInstalled follows the
     * same scheme for installs.
     */
    private static int getAppClicked(Context ctx, String app_name) {
        SharedPreferences pref = ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE);
        return pref.getInt("click_" + app_name, 0);
    }

    private static long getAppClickedTime(Context ctx, String app_name) {
        SharedPreferences pref = ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE);
        return pref.getLong("click_time_" + app_name, 0);
    }

    private static long getAppInstalledTime(Context ctx, String app_name) {
        SharedPreferences pref = ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE);
        return pref.getLong("install_time_" + app_name, 0);
    }

    private static int getAppInstalled(Context ctx, String app_name) {
        SharedPreferences pref = ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE);
        return pref.getInt("install_" + app_name, 0);
    }

    /**
     * Writes the flag and the current time in two separate asynchronous edits.
     */
    private static void saveAppClicked(Context ctx, String app_name) {
        ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE).edit()
                .putInt("click_" + app_name, 1)
                .apply();
        ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE).edit()
                .putLong("click_time_" + app_name, System.currentTimeMillis())
                .apply();
    }

    private static void saveAppInstalled(Context ctx, String app_name) {
        ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE).edit()
                .putInt("install_" + app_name, 1)
                .apply();
        ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE).edit()
                .putLong("install_time_" + app_name, System.currentTimeMillis())
                .apply();
    }

    /**
     * Appends the package only if no case-insensitive match is already listed, then rewrites the
     * whole JSON array.
     */
    private static void saveAppToCheck(Context ctx, String app_name) {
        JSONArray json = getAppsToCheck(ctx);
        if( !arrContainsStr(json, app_name) )
            json.put(app_name);

        ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE).edit()
                .putString("apps_to_check", json.toString())
                .apply();
    }

    /**
     * An element that cannot be read as a string is logged and skipped, and the search continues.
     */
    private static boolean arrContainsStr(JSONArray arr, String str) {
        for (int i = 0; i < arr.length(); ++i) {
            try {
                if(arr.getString(i).equalsIgnoreCase(str)){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A missing key parses the "[]" default, and a stored value that fails to parse also yields an
     * empty array, which saveAppToCheck then overwrites.
     */
    private static JSONArray getAppsToCheck(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences (prefs_name, Context.MODE_PRIVATE);
        try {
            return new JSONArray(pref.getString("apps_to_check", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * An unreadable element is logged and the remaining packages are still checked.
     */
    public static void checkAll(Context ctx) {

        JSONArray apps = getAppsToCheck(ctx);

        for (int i=0; i<apps.length(); i++){
            try {
                check(ctx, apps.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches need a click within the last 4 hours (14,400,000 ms). With no recorded
     * install, finding the package records the install and sends "install_u". With an install
     * recorded more than 72 hours (259,200,000 ms) earlier, which needs a later click, finding it
     * again sends "install" and resets the install time, so that branch cannot fire again for
     * another 72 hours.
     */
    private static void check(Context ctx, String app_name) {
        int clicked = getAppClicked(ctx, app_name);
        int installed = getAppInstalled(ctx, app_name);
        long click_time = getAppClickedTime(ctx, app_name);
        // clicked less than 4 hours ago
        if (clicked == 1 && installed == 0 && ((System.currentTimeMillis() - click_time) < (4 * 60 * 60 * 1000))) {

            if(isPackageInstalled(app_name, ctx)){
                saveAppInstalled(ctx, app_name);
                saveAppActionRemote(ctx, app_name, "install_u");
            }

        } else if (clicked == 1 && installed == 1
                && ((System.currentTimeMillis() - click_time) < (4 * 60 * 60 * 1000))
                && installedDeltaTimeAgo(ctx,app_name)
        ) {

            if(isPackageInstalled(app_name, ctx)){
                saveAppInstalled(ctx, app_name);
                saveAppActionRemote(ctx, app_name, "install");
            }

        }
    }

    private static boolean installedDeltaTimeAgo(Context ctx, String app_name) {

        long install_time = getAppInstalledTime(ctx, app_name);
        return (System.currentTimeMillis() - install_time) > (72 * 60 * 60 * 1000);// more than 3 days

    }

    /**
     * The event carries source (this app's package), destination (the promoted package) and
     * action; its JSON text is appended to the tracker address as the data query parameter.
     */
    private static void saveAppActionRemote(Context ctx, String app_name, String action) {

        JSONObject json = new JSONObject();

        try {
            json.put("source", ctx.getPackageName());
            json.put("destination", app_name);
            json.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://analytics.example/tracker/tracker.php?data=" + json.toString();

        // Sent on the app's shared request queue; success and error responses are ignored.
        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(ctx);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                response -> {

                },
                error -> {
                });
        requestQueue.add(req);

    }

    /**
     * Same test as in SmartBannerView: a NameNotFoundException means the package is not installed.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
