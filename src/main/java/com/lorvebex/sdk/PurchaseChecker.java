/*
 * Stores pending store purchases as a JSON array string in private shared preferences and reports
 * them to the VIP API. addTransaction appends an entry of token, credit count and receipt.
 * checkAllTransactions posts each entry in its own Volley request. On a 200 status_code,
 * removeTransaction drops every entry with that receipt and the returned user is posted on the
 * EventBus, so an entry stays stored until the server accepts it. addTransaction and
 * removeTransaction are synchronized on the class, so their read-modify-write of the stored list
 * does not interleave.
 */
package com.lorvebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.lorvebex.alphasharkbettingtips.BuildConfig;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AccountRefreshEvent;
import com.lorvebex.sdk.storage.User;
import com.lorvebex.sdk.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each store purchase pending until the VIP server has accepted its report, and sends the
 * pending ones again.
 */
public class PurchaseChecker
{
    /**
     * Told when a check begins and when every pending entry has had a response, an error or been
     * skipped.
     */
    public interface PHResponse
    {
        void didStartChecking();

        void didFinishChecking();
    }

    /**
     * Preferences key that holds the pending list as a JSON array string.
     */
    private static final String PENDING = "pending_purchases";

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored list, or an empty array when none is stored or the stored text does not
     * parse, so callers never get null.
     */
    private static JSONArray getPending(Context context)
    {
        try
        {
            return new JSONArray(prefs(context).getString(PENDING, "[]"));
        } catch (Exception e)
        {
            return new JSONArray();
        }
    }

    public static synchronized void addTransaction(String token, int credits, String receipt, BaseActivity activity)
    {
        try
        {
            JSONArray pending = getPending(activity);
            // Credits are stored as a string, and the whole entry is later sent as it is, with a
            // "function" field added.
            pending.put(new JSONObject().put("token", token).put("nocredits", "" + credits).put("receipt", receipt));
            // commit writes synchronously, so the entry is stored before the method returns.
            prefs(activity).edit().putString(PENDING, pending.toString()).commit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static synchronized void removeTransaction(String receipt, Context context)
    {
        JSONArray pending = getPending(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < pending.length(); i++)
        {
            // Every entry with a matching receipt is dropped, duplicates included; the others keep
            // their order.
            if (!receipt.equals(pending.optJSONObject(i).optString("receipt"))) kept.put(pending.opt(i));
        }
        prefs(context).edit().putString(PENDING, kept.toString()).commit();
    }

    /**
     * Reports each pending purchase to the VIP API; the accepted ones are dropped and their user
     * posted in an AccountRefreshEvent. Does nothing when none is pending.
     */
    public static void checkAllTransactions(BaseActivity activity, PHResponse response)
    {
        JSONArray pending = getPending(activity);
        if (pending.length() == 0) return;
        response.didStartChecking();
        // Counts the requests still open and is held in an array so the lambdas can decrement it;
        // with 3 pending it goes 3, 2, 1, 0, and didFinishChecking runs only on the step to 0.
        int[] left = {pending.length()};
        RequestQueue queue = GlobalSingleton.getInstance().getRequestQueue(activity);
        for (int i = 0; i < pending.length(); i++)
        {
            JSONObject purchase = pending.optJSONObject(i);
            // Each entry's ending path (a failed copy, a response or a network error) runs this
            // once.
            Runnable done = () -> {
                if (--left[0] == 0) response.didFinishChecking();
            };
            String data;
            try
            {
                // Copies the entry before adding "function":"add", so the stored object is left as
                // it was; this JSON text is the single POST parameter "data".
                data = new JSONObject(purchase.toString()).put("function", "add").toString();
            } catch (Exception e)
            {
                done.run();
                continue;
            }
            queue.add(new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php", body -> {
                try
                {
                    JSONObject obj = new JSONObject(body);
                    // Only a 200 status_code in the body removes the entry; any other body, or one
                    // that fails to parse, leaves it pending for the next check.
                    if (obj.optInt("status_code") == 200)
                    {
                        // Removes by receipt from a fresh read of storage, so entries added after
                        // this check began are kept.
                        removeTransaction(purchase.optString("receipt"), activity);
                        User user = new GsonBuilder().create().fromJson(obj.getJSONObject("user").toString(), User.class);
                        EventBus.getDefault().post(new AccountRefreshEvent(user, false));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs whether the body was accepted, rejected or unparsable, so the count always
                // reaches 0.
                done.run();
            }, error -> done.run())
            {
                // Volley sends these as form fields of the POST body.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("data", data);
                    return params;
                }
            });
        }
    }

    /**
     * Only a debug build has a debug account; a release build never does.
     */
    public static boolean isDebugAccount(String token)
    {
        // A null token gives false even in a debug build.
        return BuildConfig.DEBUG && token != null;
    }
}
