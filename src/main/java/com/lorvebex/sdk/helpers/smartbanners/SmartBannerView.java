/*
 * Builds one banner cell inside a given RelativeLayout from a SmartBannerData list of weighted
 * entries. It first zeroes the weights of entries that should not show, then picks one entry at
 * random in proportion to percent. The chosen entry is rendered as a local drawable, a
 * Picasso-loaded image or an AdMob banner, or the parent is hidden. Image entries get a click
 * action that opens a developer page, a URL or a store listing, or calls activity hooks. Clicked
 * packages are remembered in a private preferences file, and later builds read that record to give
 * those entries a replacement weight. The weight adjustments overwrite percent on the data's own
 * items, so later builds with the same data start from the adjusted values.
 */
package com.lorvebex.sdk.helpers.smartbanners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.constants.Constants;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.ratehandler.RateWrapper;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.lorvebex.sdk.helpers.smartbanners.tracker.InstallTracker;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.ui.base.BaseActivity;

import java.util.Random;

public class SmartBannerView{
    /**
     * Set to true only when an "img" entry is chosen; hidden and AdMob banners leave it false.
     */
    public boolean visible = false;
    private ViewGroup view;
    private ImageView imgView;
    private TextView debugTxt;
    private SmartBannerData data;
    /**
     * The entry chosen by the weighted draw, or the synthetic hidden entry when every weight is
     * zero.
     */
    private SmartBannerItemSettings random_settings;

    public SmartBannerItemSettings getRandom_settings() {
        return random_settings;
    }

    public SmartBannerData getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    /**
     * Instances come only from buildBannerWithSettings.
     */
    private SmartBannerView(){}

    /**
     * Returns null for null data; otherwise it returns a banner even when nothing was attached.
     * The parent's children are removed before any type is handled, so a previous banner in the
     * same container is replaced. For "hidden" the parent is also set to GONE and the new view is
     * never added.
     */
    public static SmartBannerView buildBannerWithSettings(BaseActivity context, SmartBannerData data, RelativeLayout parent){
        if(data == null)
            return null;

        final SmartBannerView banner          = new SmartBannerView();
        banner.data         = data;
        banner.view         =  (ViewGroup) View.inflate(context,R.layout.z_sy_cell_smart_banner,null);
        banner.imgView      = banner.view.findViewById(R.id.img);
        banner.debugTxt     = banner.view.findViewById(R.id.txt);

        setbannerDebugInfo(banner, data);

        SmartBannerItemSettings settings  = getSettingsRandomBasedOnPercent(context, data);
        banner.random_settings = settings;

        if (settings == null)
            return banner;

        parent.removeAllViews();

        if(settings.type.equalsIgnoreCase("hidden")){

            parent.setVisibility(View.GONE);
            return banner;

        } else if(settings.type.equalsIgnoreCase("img")){

            banner.visible = true;

            // Content carries a prefix: "image_local=" names a drawable resource and "image_url="
            // a remote image; content with neither prefix leaves the image empty and sets no click
            // action.
            if(settings.content.startsWith("image_local")) {

                try {

                    // A missing or invalid resource name is swallowed, so the cell shows no image
                    // yet still receives its click action.
                    banner.imgView.setImageResource(AppUtils.getResourceId(context, settings.content.replace("image_local=", ""), "drawable", context.getPackageName()));

                } catch (Exception ex) { }

                setActionsToBanner(banner, settings, context);

            }else if(settings.content.startsWith("image_url")){

               // Picasso loads asynchronously, so the click action is attached right away, before
               // the image appears.
               Picasso.get().load( settings.content.replace("image_url=", "") ).into(banner.imgView);
                setActionsToBanner(banner, settings, context);
            }

        } else if(settings.type.equalsIgnoreCase("admob")){

            // The AdMob view goes into its own container inside the cell and gets no click action
            // from this class; its unit id comes from Constants.
            final AdView mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(Constants.getBanner());

            ViewGroup adContainer = banner.view.findViewById(R.id.ad_banner_cell);
            adContainer.removeAllViews();
            adContainer.addView(mAdView);

            Bundle extras = new Bundle();
            // The stored "npa" value, defaulting to "1" when none is saved, is passed to the AdMob
            // adapter as a network extra.
            String restrictions = GlobalSingleton.getStringPersistant("npa", context, "1");

            extras.putString("npa", restrictions);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            mAdView.loadAd(adRequest);

        }//if admob

        /** change banner margins */
        parent.addView(banner.view);
        // Reached for "img" and "admob" entries and for any unrecognised type, which is attached
        // as an empty cell.
        setMarginsToBanner(banner, context);

        return banner;
    }

    /**
     * The data's margins are in dp; they are converted to pixels and applied as padding of the
     * inner parent_banner layout, not as margins of the cell.
     */
    private static void setMarginsToBanner(SmartBannerView smartBannerView, BaseActivity ctx) {
        RelativeLayout parent_banner = smartBannerView.view.findViewById(R.id.parent_banner);

        parent_banner.setPadding(
                (int)AppUtils.convertDpToPixel(smartBannerView.data.margin_left,    ctx),
                (int)AppUtils.convertDpToPixel(smartBannerView.data.margin_top,     ctx),
                (int)AppUtils.convertDpToPixel(smartBannerView.data.margin_right,   ctx),
                (int)AppUtils.convertDpToPixel(smartBannerView.data.margin_bottom,  ctx));

    }

    /**
     * Binds one click listener on the whole cell according to the action string; an action
     * matching none of these forms leaves the cell unclickable. The dev=, url= and market=
     * branches first record a tracking click and mark a package as clicked, which later replaces
     * that entry's weight in getSettingsRandomBasedOnPercent.
     */
    private static void setActionsToBanner(SmartBannerView banner, SmartBannerItemSettings settings, BaseActivity ctx) {

        if(settings.action.equalsIgnoreCase("app=sofa")){
            banner.view.setOnClickListener(v -> {
                ctx.showToast("sofa");
                ctx.sofaClick();
            });
        }else if(settings.action.equalsIgnoreCase("app=rate")){

            banner.view.setOnClickListener(v -> RateWrapper.showRate(ctx));

        }else if(settings.action.startsWith("dev=")) {

            banner.view.setOnClickListener(v -> {

                performAppTrackingIfPresent(settings, ctx);

                ctx.showToast("dev");
                // For dev= and url= actions the first entry of apps stands for the promoted
                // package; market= uses the package in the action itself.
                if(settings.apps!=null && settings.apps.length > 0)
                    markClickedBannerPackage(settings.apps[0], ctx);
                AppUtils.openDevMarketIntent(settings.action.replaceAll("dev=", ""), ctx);
            });

        }else if(settings.action.startsWith("url=")){

            banner.view.setOnClickListener(v -> {

                performAppTrackingIfPresent(settings, ctx);

                if(settings.apps!=null && settings.apps.length > 0)
                    markClickedBannerPackage(settings.apps[0], ctx);

                ctx.showToast("url");
                AppUtils.openUrlIntent(settings.action.replaceAll("url=", ""), ctx);
            });

        }else if(settings.action.startsWith("market=")){

            banner.view.setOnClickListener(v -> {

                performAppTrackingIfPresent(settings, ctx);

                markClickedBannerPackage(settings.action.replaceAll("market=", ""), ctx);
                ctx.showToast("market");
                AppUtils.openMarketIntent(settings.action.replaceAll("market=", ""), ctx);
            });
        }

    }

    /**
     * Tracking runs only when track is 1 and app_to_track is set; InstallTracker then records the
     * click and schedules install checks.
     */
    private static void performAppTrackingIfPresent(SmartBannerItemSettings settings, BaseActivity ctx) {
        if(settings.track == 1 && settings.app_to_track != null) {
            InstallTracker.click(ctx, settings.app_to_track);
        }
    }

    /**
     * Four passes over data.content run in order: zero the entries tied to one fixed package, zero
     * the rate entry if the user has rated, rework weights from install and click state, then
     * draw. Later passes can overwrite earlier ones: a market entry zeroed in the first pass whose
     * package was clicked and is not installed gets a nonzero weight back in the third.
     */
    private static SmartBannerItemSettings getSettingsRandomBasedOnPercent(BaseActivity ctx,  SmartBannerData data) {

        // Either the stored flag or a negative rate counter counts as already rated.
        boolean has_rated = ctx.getSharedPreferences ("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("fewfr345", false);
        int rate_counter = RateWrapper.getRateCounter(ctx);

        if(rate_counter < 0)
            has_rated = true;

        /** set percent 0 for banners pointing to a fixed excluded package */
        for (SmartBannerItemSettings item : data.content) {
            if(item.action!=null) {
                if (item.action.startsWith("market=") && "com.lorvebex.onpointtwobettingtips".equalsIgnoreCase(item.action.replaceAll("market=", ""))) {
                    item.percent = 0;
                }
                if ( hasDevOrUrl(item) ) {
                    if(item.apps!=null) {
                        for(String app:item.apps){
                            if("com.lorvebex.onpointtwobettingtips".equalsIgnoreCase(app)) {
                                item.percent = 0;
                            }
                        }
                    }
                }
            }
        }

        /** set app = 0 for rate */
        for (SmartBannerItemSettings item : data.content) {
            if(has_rated && item.action!=null && item.action.equalsIgnoreCase("app=rate")){
                item.percent = 0;
            }
        }

        /** set app = [percentage] for not installed apps */
        for (SmartBannerItemSettings item : data.content) {
            if(item.action!=null) {
                if ( item.action.startsWith("market=") ) {

                    /** market case */
                    String package_name = item.action.replaceAll("market=", "");

                    /** if is installed don't show the banner in future*/
                    if (isPackageInstalled(package_name, ctx)) {
                        item.percent = 0;
                    } else if (didClickPackage(package_name, ctx)) {
                        // A package that was clicked but is still not installed gets
                        // percent_click, or 3 when percent_click is 0, in place of its configured
                        // weight.
                        if(item.percent_click!=0) {
                            item.percent = item.percent_click;
                        }else{
                            item.percent = 3;
                        }
                    }

                } else if( hasDevOrUrl(item) ){

                    /** devURL or url case */
                    if(item.apps!=null) {
                        // Hides the entry once the share of installed apps exceeds percent_apps.
                        // For example, percent_apps 50 with 2 of 3 apps installed gives 67, so
                        // percent becomes 0. With an empty apps array the share is 0 and the entry
                        // stays.
                        if(item.percent_apps < get_percent_installed_apps(item.apps, ctx)) {
                            item.percent = 0;
                        }else {
                            // Only the first listed app is checked for a past click, matching what
                            // the click handler marks.
                            if(item.apps.length > 0 && didClickPackage(item.apps[0], ctx)){
                                if(item.percent_click!=0) {
                                    item.percent = item.percent_click;
                                }else{
                                    item.percent = 3;
                                }
                            }
                        }

                    }//if apps != null
                }
            }

        }

        /** add percentages */
        int totalPercent = 0;
        for (SmartBannerItemSettings item:data.content){
            totalPercent += item.percent;
        }

        // This also covers an empty content list; the synthetic hidden entry makes the builder
        // hide the parent.
        if (totalPercent == 0) {
            SmartBannerItemSettings result = new SmartBannerItemSettings();
            result.action   = "hidden";
            result.content  = "hidden";
            result.percent  = 100;
            result.type     = "hidden";
            return result;
        }

        // Walks the cumulative weights until they pass the draw. For example, weights 50, 0, 30
        // give a total of 80, and a draw of 60 is not passed by 50 at index 0 or at index 1, but
        // is passed by 80 at index 2, which is chosen. A zero-weight entry can never be picked,
        // and the loop always breaks because the last sum equals the total, which exceeds any
        // draw.
        int random = new Random().nextInt(totalPercent);
        int value = 0;
        int listPosition = 0;
        for(int i=0; i<data.content.size(); i++){
            value += data.content.get(i).percent;
            if(value > random){
                listPosition = i;
                break;
            }
        }

        return data.content.get(listPosition);

    }

    /**
     * Expects a non-null action; both callers check that first.
     */
    private static boolean hasDevOrUrl(SmartBannerItemSettings item) {
        return item.action.startsWith("dev=") || item.action.startsWith("url=");
    }

    private static int get_percent_installed_apps(String[] apps, BaseActivity ctx) {
        int installed = 0;

        for(String app:apps) {
            if(isPackageInstalled(app, ctx)){
                installed++;
            }
        }

        // Rounded percentage of installed apps, e.g. 1 of 3 gives 33; an empty array divides 0 by
        // 0 as a float, and the NaN rounds to 0.
        return Math.round((float)installed / (float)apps.length * 100);
    }

    /**
     * Shares its preferences file and "key_" prefix with markClickedBannerPackage, so a flag
     * written on click is read on later builds.
     */
    private static boolean didClickPackage(String pkg, Context ctx) {

        return ctx.getSharedPreferences ("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("key_" + pkg, false);
    }

    private static void markClickedBannerPackage(String pkg, Context ctx) {

        ctx.getSharedPreferences ("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("key_" + pkg, true).apply();

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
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

    private static void setbannerDebugInfo(SmartBannerView banner, SmartBannerData data) {
    }

}
