/*
 * Holds app-wide state in static fields plus one lazily built instance: the current activity,
 * store prices, banner data, per-day tip lists and ad settings. Static helpers read and write
 * typed values in one private SharedPreferences file. The first helper call opens that file from
 * the Context it is given, and later calls reuse the cached prefs. A JSON flag stored by
 * setRateCoveringGames is read back through rateCoveringGamesEnabled. getActivity returns null
 * until init has stored an activity.
 */
package com.lorvebex.sdk.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvebex.alphasharkbettingtips.MainActivity;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.storage.StorePrice;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSingleton
{
    public static String price_promo;
    private static GlobalSingleton instance;

    public static Map<Integer,SmartBannerData> smartBannersMap = null;
    /**
     * Static, so getActivity on any instance returns whatever the latest init call stored.
     */
    static BaseActivity context;
    public static MainActivity activity;
    public static ArrayList<StorePrice> prices_store = null;

    public ArrayList<Tip> games_1;
    public ArrayList<Tip> games_2;
    public ArrayList<Tip> games_3;
    public ArrayList<Tip> games_4;
    public ArrayList<Tip> games_5;
    public ArrayList<Tip> games_6;
    public ArrayList<Tip> games_7;
    public ArrayList<Tip> games_vip;

    public static SharedPreferences prefs;
    /**
     * Every persistence helper opens this file, so renaming it leaves values saved earlier in the
     * old file, where nothing reads them.
     */
    public static final String PREFS_NAME = "tipspro3456643";

    public int interstitial_ads_enabled=1;
    public int video_ads_enabled=1;
    public String video_ads_hour = "23:59";
    public int ads_interstitial_delta = 60;

    public int adsEnabled=0;
    public int timeAds=40;

    private static boolean rateCoveringGames;
    private RequestQueue requestQueue;

    /**
     * The app's one Volley queue, so its dispatcher threads start once, not per request; the install
     * check worker calls it from a background thread.
     */
    public synchronized RequestQueue getRequestQueue(Context context)
    {
        // The application context is passed so the queue keeps no reference to an activity that
        // may be destroyed.
        if(requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Sets rate "3" on the last tip of the first day, in place, and returns the same list. With
     * days A, A, B: i=0 sees A again, and i=1 sees B, so item 1 is marked. When every tip shares
     * one day nothing changes, and null or empty input gives a new empty list.
     */
    public static ArrayList<Tip> setRate3ForLastGameToday(ArrayList<Tip> arrayList)
    {
        if(arrayList==null)
            return new ArrayList<>();
        if(arrayList.size()==0) return new ArrayList<>();
        // The day key is the text before the first space. The break stops at the first change, and
        // a null time throws NullPointerException.
        String today = arrayList.get(0).time.split(" ")[0];
        for (int i=0;i<arrayList.size()-1;i++)
        {
            String today_i = arrayList.get(i+1).time.split(" ")[0];
            if(!today_i.equalsIgnoreCase(today))
            {
                arrayList.get(i).rate = "3";
                break;
            }
        }
        return arrayList;
    }

    /**
     * A missing key or a failed getInt leaves rate_3 at 0, which turns the flag off; only exactly
     * 1 turns it on.
     */
    public static void setRateCoveringGames(JSONObject jsonObject)
    {
        int rate_3 = 0;
        if(jsonObject.has("rate_3"))
        {
            try
            {
                rate_3 = jsonObject.getInt("rate_3");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        rateCoveringGames = 1 == rate_3;
    }

    public static boolean rateCoveringGamesEnabled()
    {
        return rateCoveringGames;
    }

    public BaseActivity getActivity()
    {
        return context;
    }

    public static void init(BaseActivity activity)
    {
        context = activity;
    }

    public static GlobalSingleton getInstance()
    {
        if(instance == null)
        {
            instance = new GlobalSingleton();
        }
        return instance;
    }

    /**
     * commit writes synchronously and blocks until the write finishes; the Context is used only
     * when prefs has not been opened yet.
     */
    public static void setIntPersistant(int var,String tag,Context context)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(tag,var);
        editor.commit();
    }

    public static int getIntPersistant(String varname,Context context)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        return prefs.getInt(varname,0);
    }

    public static void setStringPersistant(String var,String tag,Context context)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(tag,var);
        editor.commit();
    }

    public static String getStringPersistant(String varname,Context context)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        return prefs.getString(varname,"");
    }

    public static String getStringPersistant(String varname,Context context,String default_val)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        return prefs.getString(varname,default_val);
    }

    public static long getLongPersistent(String var,Context context)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        return prefs.getLong(var,0);
    }

    public static void setLongPersistant(long varlong,String tag,Context context)
    {
        if(prefs ==null)
        {
            prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(tag,varlong);
        editor.commit();
    }

    private static String getUUID()
    {
        String serial = Build.SERIAL;
        return md5(serial);
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, or "" if MD5 is unavailable.
     */
    public final static String md5(final String s)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // The 0xFF mask stops sign extension, so byte -1 gives "ff", not "ffffffff"; the
                // padding makes 0x0a give "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rounds the float's decimal string, not its binary value, so 2.675f at 2 decimals gives 2.68.
     * A null d throws on unboxing.
     */
    public static Float precision(int decimal, Float d) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(d));
        bigDecimal = bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
}
