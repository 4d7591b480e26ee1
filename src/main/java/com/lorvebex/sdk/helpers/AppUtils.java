/*
 * Static helpers shared by the screens: turning the feed's JSON into Tip lists and sorting or
 * filtering them by day, formatting odds and times, sizing the list padding under a smart banner,
 * copying feed settings into GlobalSingleton, storing whether the user rated, and opening store
 * pages or links. The day helpers work on the "dd-MM-yyyy" part of each tip's time string,
 * compared with today's date on this device. The ArrayList helpers take a null list as empty.
 */
package com.lorvebex.sdk.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.StorePrice;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils
{
    /** Tips are created through their constructor, so the field defaults hold for absent keys. */
    private static final Gson TIP_GSON = new GsonBuilder()
            .registerTypeAdapter(Tip.class, (InstanceCreator<Tip>) type -> new Tip(null, null, null, null, null, null, null, null, false))
            .create();

    /**
     * Each array element becomes a Tip through TIP_GSON, then fillData runs on it; a non-object
     * element throws JSONException and no list is returned.
     */
    public static ArrayList<Tip> getMatchesFromJSONArray(JSONArray array) throws JSONException
    {
        ArrayList<Tip> tips = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            Tip tip = TIP_GSON.fromJson(array.getJSONObject(i).toString(), Tip.class);
            tip.fillData();
            tips.add(tip);
        }
        return tips;
    }

    /** The day part of a tip's time, "dd-MM-yyyy". */
    private static String day(Tip tip)
    {
        // Everything before the first space; a time with no space is returned whole.
        return tip.time == null ? "" : tip.time.split(" ")[0];
    }

    private static String today()
    {
        // Locale.US keeps the digits the same whatever the device locale, so this text can be
        // compared with the day part of tip times.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    /**
     * A new list, newest day first; within a day by sport, then by start time.
     */
    public static ArrayList<Tip> sortbySports_StartHour(ArrayList<Tip> tips)
    {
        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<Tip> sorted = tips == null ? new ArrayList<>() : new ArrayList<>(tips);
        // Negating timestamp_day puts larger days first: days 200 and 100 become -200 and -100, so
        // 200 sorts first; ties go to sportType ascending, then timestamp ascending.
        sorted.sort(Comparator.comparingLong((Tip t) -> -t.timestamp_day)
                .thenComparingInt(t -> t.sportType)
                .thenComparingLong(t -> t.timestamp));
        return sorted;
    }

    /**
     * Puts a "no games" placeholder (a Tip without title, dated today) first when no tip is dated
     * today.
     */
    public static ArrayList<Tip> setNoGamesToday(ArrayList<Tip> tips)
    {
        if (tips == null) tips = new ArrayList<>();
        // Returns the same list untouched when any titled tip is dated today.
        if (!getMatchesPresentDay(tips).isEmpty()) return tips;
        // The time is today's day plus "00:00", so day() of the placeholder equals today().
        Tip placeholder = new Tip(null, today() + " 00:00", null, null, null, null, null, null, true);
        // This format uses the device's default locale, unlike today(), so month names follow the
        // device language.
        placeholder.formattedTime = new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        // Inserted into the given list, which is also returned, so a caller's list is changed.
        tips.add(0, placeholder);
        return tips;
    }

    public static ArrayList<Tip> getMatchesPresentDay(ArrayList<Tip> tips)
    {
        ArrayList<Tip> present = new ArrayList<>();
        if (tips == null) return present;
        String today = today();
        for (Tip tip : tips)
        {
            if (tip.title != null && today.equals(day(tip))) present.add(tip);
        }
        return present;
    }

    /**
     * True when every tip of the newest day has a result: win "0", "1" or "2".
     */
    public static boolean isFirstDayValidated(ArrayList<Tip> tips)
    {
        // The newest day sorts first, so sorted.get(0) names the day that is checked.
        ArrayList<Tip> sorted = sortbySports_StartHour(tips);
        // An empty or null list counts as not validated.
        if (sorted.isEmpty()) return false;
        String first = day(sorted.get(0));
        for (Tip tip : sorted)
        {
            // A tip of that day whose win is null or any other value fails the check; tips of
            // other days are ignored.
            if (first.equals(day(tip)) && !("0".equals(tip.win) || "1".equals(tip.win) || "2".equals(tip.win))) return false;
        }
        return true;
    }

    public static String formatOdd(String odd)
    {
        try
        {
            // "1.5" gives "1.50"; text that is not a number, or null, is returned unchanged.
            return String.format(Locale.US, "%.2f", Float.parseFloat(odd));
        } catch (Exception e)
        {
            return odd;
        }
    }

    public static float convertDpToPixel(float dp, Context context)
    {
        // densityDpi / 160 is pixels per dp: at 480 dpi, 50 dp is 150 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * The banner's height in px for the screen width and its ratio (width / height, a 50 dp banner
     * when 0), plus its top and bottom margins; 0 for a hidden pick.
     */
    public static int calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(SmartBannerView banner, BaseActivity activity)
    {
        SmartBannerItemSettings settings = banner.getRandom_settings();
        // A hidden pick takes no space.
        if ("hidden".equalsIgnoreCase(settings.type)) return 0;
        SmartBannerData data = banner.getData();
        // On a 1080 px wide screen with ratio 6.4 the banner is 168.75 px tall; the dp margins are
        // then converted and added, and the sum is truncated to int.
        float height = settings.ratio > 0
                ? activity.getResources().getDisplayMetrics().widthPixels / settings.ratio
                : convertDpToPixel(50, activity);
        return (int) (height + convertDpToPixel(data.margin_top + data.margin_bottom, activity));
    }

    public static void initPrices(JSONArray store)
    {
        // Replaces the whole price list with the feed's array.
        GlobalSingleton.prices_store = new Gson().fromJson(store.toString(), new TypeToken<ArrayList<StorePrice>>(){}.getType());
    }

    public static void initPriceMessages(JSONObject prices)
    {
        // Null when the feed has no promo key.
        GlobalSingleton.price_promo = prices.optString("promo", null);
    }

    /**
     * Only keys present in the settings overwrite the singleton's values; a present key of the
     * wrong type throws JSONException, and the keys before it stay set.
     */
    public static void initInterstitialTimes(JSONObject settings) throws JSONException
    {
        GlobalSingleton g = GlobalSingleton.getInstance();
        if (settings.has("interstitial_ads_enabled")) g.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
        if (settings.has("video_ads_enabled")) g.video_ads_enabled = settings.getInt("video_ads_enabled");
        if (settings.has("video_ads_hour")) g.video_ads_hour = settings.getString("video_ads_hour");
        if (settings.has("ads_interstitial_delta")) g.ads_interstitial_delta = settings.getInt("ads_interstitial_delta");
        if (settings.has("adsEnabled")) g.adsEnabled = settings.getInt("adsEnabled");
        if (settings.has("timeAds")) g.timeAds = settings.getInt("timeAds");
    }

    public static void saveSettings(JSONObject settings)
    {
        // Stored as JSON text under "settings" through the activity the singleton holds.
        GlobalSingleton.setStringPersistant(settings.toString(), "settings", GlobalSingleton.getInstance().getActivity());
    }

    public static boolean getDidRate(Context context)
    {
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("fewfr345", false);
    }

    public static void saveDidRate(Context context)
    {
        // apply writes in the background; nothing in these helpers sets the flag back to false.
        context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("fewfr345", true).apply();
    }

    public static void rateUs(Context context)
    {
        openMarketIntent(context.getPackageName(), context);
    }

    public static void openMarketIntent(String pkg, Context context)
    {
        openWithFallback("market://details?id=" + pkg, "https://play.google.com/store/apps/details?id=" + pkg, context);
    }

    public static void openDevMarketIntent(String dev, Context context)
    {
        openWithFallback("market://search?q=pub:" + dev, "https://play.google.com/store/apps/developer?id=" + dev, context);
    }

    public static void openUrlIntent(String url, Context context)
    {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context; with no app for the
        // URL, startActivity throws ActivityNotFoundException, which openWithFallback catches.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the store app's page, or the store's web page when no store app is installed. */
    private static void openWithFallback(String market, String web, Context context)
    {
        try
        {
            openUrlIntent(market, context);
        } catch (ActivityNotFoundException e)
        {
            openUrlIntent(web, context);
        }
    }

    public static void livescoreAction(BaseActivity activity)
    {
        activity.sofaClick();
    }

    public static int getResourceId(Context context, String name, String type, String pkg)
    {
        // Returns 0 when no resource has that name, type and package.
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public static String formatTimeMS(long ms)
    {
        // Takes epoch milliseconds and formats them in the device's time zone.
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date(ms));
    }
}
