/*
 * Builds SmartBannerView instances straight from JSON settings that Gson parses into
 * SmartBannerData, attached to a bare RelativeLayout. It checks the weighted pick of an item, the
 * banner's padding and height, where a click leads, and how click and install reports reach
 * AppServers.trackerLog. The parent and data fields persist across build calls within a test, so a
 * build with an empty item list reuses the earlier data and shows how the app has changed its
 * weights. Tests set data to null to start a new banner, and installs are simulated through the
 * shadow package manager.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.helpers.ratehandler.RateDialog;
import com.lorvebex.sdk.helpers.smartbanners.SmartBannerView;
import com.lorvebex.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.lorvebex.stubs.AppServers;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 and 13: the smart banners and the install tracking of their clicks. */
@RunWith(RobolectricTestRunner.class)
public class BannersTest extends AppHarness
{
    /**
     * The package every tracked image item names as app_to_track, and the target of market=
     * actions in several tests.
     */
    private static final String PARTNER = "com.example.partner.app";
    private RelativeLayout parent;
    private SmartBannerData data;

    /** A banner of the given items, margins 8 dp top and bottom. */
    private SmartBannerView build(String items)
    {
        if (parent == null) parent = new RelativeLayout(activity);
        // Parsed only when null, so later calls reuse the same SmartBannerData object and any
        // weight the app changes stays visible to the test.
        if (data == null) data = new Gson().fromJson("{id:9,margin_top:8,margin_bottom:8,content:[" + items + "]}", SmartBannerData.class);
        return SmartBannerView.buildBannerWithSettings(activity, data, parent);
    }

    private static String img(String content, String action, int percent)
    {
        // Every item tracks clicks for PARTNER. percent is the pick weight, and ratio 6.4 makes
        // the image height the width divided by 6.4.
        return "{type:img,content:'" + content + "',action:'" + action + "',percent:" + percent + ",ratio:6.4,percent_click:5,track:1,app_to_track:'" + PARTNER + "'}";
    }

    private String clickAndOpen(SmartBannerView banner)
    {
        banner.getView().performClick();
        idle();
        // The click starts an intent whose data string is the URL or market link the banner chose.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private void install(String pkg)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static long volleyThreads()
    {
        // Counts live Volley NetworkDispatcher threads; each started RequestQueue adds its own, so
        // an unchanged count means no new queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void weightedPickNeverTakesAZeroWeightAndHidesWhenAllAreZero()
    {
        launchToMenu();
        // Twenty draws from a weight 0 item and a weight 7 item must all land on the second, so a
        // zero weight is never drawn.
        for (int i = 0; i < 20; i++) assertEquals("app=sofa", build(img("image_local=ic_app", "url=https://a.example", 0) + "," + img("image_local=ic_app", "app=sofa", 7)).getRandom_settings().action);

        data = null;
        // When every weight is zero the pick yields the hidden type, the parent is set to GONE and
        // the list needs no top padding.
        SmartBannerView hidden = build(img("image_local=ic_app", "app=sofa", 0));
        assertEquals("hidden", hidden.getRandom_settings().type);
        assertEquals(View.GONE, parent.getVisibility());
        assertEquals(0, AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(hidden, activity));
    }

    @Test
    public void imageAndAdBannersShowWithTheirMargins()
    {
        launchToMenu();
        SmartBannerView local = build(img("image_local=ic_app", "app=sofa", 1));
        assertNotNull(((ImageView) local.getView().findViewById(R.id.img)).getDrawable());
        assertEquals(local.getView(), parent.getChildAt(0));
        int px8 = (int) AppUtils.convertDpToPixel(8, activity);
        assertEquals(px8, local.getView().findViewById(R.id.parent_banner).getPaddingTop());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Padding for an image banner is its height (screen width over the 6.4 ratio) plus the 8
        // dp top and bottom margins. For example, a width of 640 with 8 px margins gives 100 + 16
        // = 116.
        assertEquals((int) (width / 6.4f + 2 * px8), AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(local, activity));

        data = null;
        SmartBannerView url = build(img("image_url=https://tips-api.example/syndicate/app/static/banner.png", "app=sofa", 1));
        // A remote image loads asynchronously, so the test waits for the drawable.
        waitFor(() -> ((ImageView) url.getView().findViewById(R.id.img)).getDrawable() != null);

        data = null;
        SmartBannerView ad = build("{type:admob,content:admob,percent:1}");
        assertTrue(((ViewGroup) ad.getView().findViewById(R.id.ad_banner_cell)).getChildAt(0) instanceof AdView);
        // An admob item holds an AdView and takes a fixed 50 dp height plus the same margins.
        assertEquals((int) (AppUtils.convertDpToPixel(50, activity) + 2 * px8), AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(ad, activity));
    }

    @Test
    public void clicksOpenTheirTargets()
    {
        launchToMenu();
        // app=sofa maps to a fixed store listing, and url= opens the given address unchanged.
        assertEquals("market://details?id=com.sofascore.results", clickAndOpen(build(img("image_local=ic_app", "app=sofa", 1))));
        data = null;
        assertEquals("https://a.example/p", clickAndOpen(build(img("image_local=ic_app", "url=https://a.example/p", 1))));
        data = null;
        // dev= opens the publisher search whether its apps list has an entry, is missing or is
        // empty.
        assertEquals("market://search?q=pub:Lorvebex", clickAndOpen(build("{type:img,content:'image_local=ic_app',action:'dev=Lorvebex',percent:1,apps:['" + PARTNER + "'],percent_apps:50}")));
        data = null;
        assertEquals("market://search?q=pub:Lorvebex", clickAndOpen(build("{type:img,content:'image_local=ic_app',action:'dev=Lorvebex',percent:1}")));
        data = null;
        assertEquals("market://search?q=pub:Lorvebex", clickAndOpen(build("{type:img,content:'image_local=ic_app',action:'dev=Lorvebex',percent:1,apps:[]}")));
        data = null;
        // app=rate opens a RateDialog instead of starting an activity, so no intent is read here.
        build(img("image_local=ic_app", "app=rate", 1)).getView().performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void installedClickedAndOwnAppsChangeTheWeights()
    {
        launchToMenu();
        String market = img("image_local=ic_app", "market=" + PARTNER, 60);
        String own = img("image_local=ic_app", "market=" + PKG, 30);
        String dev = "{type:img,content:'image_local=ic_app',action:'dev=Lorvebex',percent:20,apps:['" + PARTNER + "','com.example.other.app'],percent_apps:40}";
        SmartBannerView banner = build(market + "," + own + "," + dev);
        // The item pointing at the app's own package gets weight 0 instead of the 30 it was given.
        assertEquals(0, data.content.get(1).percent);
        while (!banner.getRandom_settings().action.startsWith("market")) banner = build("");
        assertEquals("market://details?id=" + PARTNER, clickAndOpen(banner));
        build("");
        // After the click, the clicked item's weight drops from 60 to its percent_click of 5.
        assertEquals(5, data.content.get(0).percent);

        install(PARTNER);
        build("");
        // Once the partner is installed, its market item falls to 0, and so does the dev item that
        // lists it in apps.
        assertEquals(0, data.content.get(0).percent);
        assertEquals(0, data.content.get(2).percent);
    }

    @Test
    public void trackedClickReportsClickThenInstallOnceOnResume()
    {
        launchToMenu();
        SmartBannerView banner = build(img("image_local=ic_app", "market=" + PARTNER, 1));
        clickAndOpen(banner);
        waitFor(() -> AppServers.trackerLog.size() == 1);
        // The first click on a tracked item reports click_u, with this package as source and the
        // partner as destination.
        assertEquals("{\"source\":\"" + PKG + "\",\"destination\":\"" + PARTNER + "\",\"action\":\"click_u\"}", AppServers.trackerLog.get(0));
        long dispatchers = volleyThreads();
        // A repeat click on the same item reports click rather than click_u.
        clickAndOpen(banner);
        waitFor(() -> AppServers.trackerLog.size() == 2);
        assertTrue(AppServers.trackerLog.get(1).contains("\"action\":\"click\""));

        install(PARTNER);
        // Resume checks for installs of clicked apps. The first resume after the install reports
        // install_u, and the second reports nothing more.
        controller.pause().resume();
        waitFor(() -> AppServers.trackerLog.size() == 3);
        assertTrue(AppServers.trackerLog.get(2).contains("\"action\":\"install_u\""));
        controller.pause().resume();
        idle();
        assertEquals(3, AppServers.trackerLog.size());
        // the reports share one request queue
        assertEquals(dispatchers, volleyThreads());
    }

    @Test
    public void scheduledWorkerReportsTheInstall()
    {
        launchToMenu();
        clickAndOpen(build(img("image_local=ic_app", "market=" + PARTNER, 1)));
        install(PARTNER);
        waitFor(() -> {
            // Each round moves the looper's clock 61 seconds, so the scheduled worker can run and
            // report the install without any resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return AppServers.trackerLog.stream().anyMatch(s -> s.contains("install_u"));
        });
    }

    @Test
    public void clickOlderThanFourHoursIsNeverReportedAsInstall()
    {
        launchToMenu();
        clickAndOpen(build(img("image_local=ic_app", "market=" + PARTNER, 1)));
        // Backdates the stored click time to four hours and one second ago, so the later resume
        // does not report the install.
        activity.getSharedPreferences("==prefs::un24621", 0).edit().putLong("click_time_" + PARTNER, System.currentTimeMillis() - 4 * 3600_000L - 1000).commit();
        install(PARTNER);
        controller.pause().resume();
        // Only the click report arrives. The idle gives any late install report time to show
        // before the count is checked.
        waitFor(() -> AppServers.trackerLog.size() == 1);
        idle();
        assertEquals(1, AppServers.trackerLog.size());
    }
}
