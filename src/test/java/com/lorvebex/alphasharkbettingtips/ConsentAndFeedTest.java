/*
 * Checks the app's start. This covers the consent screen shown when no consent is stored, the npa
 * value its ads choices write, and the feed download from the main host with its mirror fallback.
 * It also covers the handling of a missing connection, a failed transport and a refused or partial
 * feed, plus the update dialog driven by the feed's version_code. Each test sets how AppServers
 * answers through feedBody and feedFailures before launch, and reads what was requested from
 * requestLog.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.lorvebex.alphasharkbettingtips.ui.ConsentFragment;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.stubs.AppServers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 15: the consent screen, the feed download, the update offer. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndFeedTest extends AppHarness
{
    private String npa()
    {
        // npa reads "1" after the ads-no choice and "0" after ads-yes or before any choice.
        return GlobalSingleton.getStringPersistant("npa", activity);
    }

    @Test
    public void firstStartAsksConsentThenShowsTheMenuFromTheFeed()
    {
        launch();
        assertTrue(top() instanceof ConsentFragment);
        View consent = top().getView();
        // Before any choice npa is "0" and the yes image is the one drawn.
        assertEquals("0", npa());
        assertNotNull(((ImageView) consent.findViewById(R.id.img_ads_yes)).getDrawable());

        click(consent, R.id.parent_ads_no);
        assertEquals("1", npa());
        assertNull(((ImageView) consent.findViewById(R.id.img_ads_yes)).getDrawable());
        assertNotNull(((ImageView) consent.findViewById(R.id.img_ads_no)).getDrawable());
        click(consent, R.id.parent_ads_yes);
        assertEquals("0", npa());
        // No feed request goes out while the consent screen waits.
        assertFalse(AppServers.requestLog.toString().contains("api.php"));

        click(consent, R.id.bt_continue);
        // Continue stores consent under a key built from the package name, which is what lets
        // later starts skip this screen.
        assertEquals(1, GlobalSingleton.getIntPersistant("consent" + PKG, activity));
        waitFor(() -> top() instanceof MainMenu);
        // There is only one back-stack entry, so the consent screen is not left beneath the menu.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // These counts follow the feed AppServers serves by default: 11 games in the first list, 3
        // prices, and banners keyed 1, 2, 3 and 6.
        assertEquals(11, GlobalSingleton.getInstance().games_1.size());
        assertEquals(3, GlobalSingleton.prices_store.size());
        assertEquals("[1, 2, 3, 6]", GlobalSingleton.smartBannersMap.keySet().toString());
        assertTrue(AppServers.requestLog.contains("GET tips-api.example /syndicate/app/api.php"));
    }

    @Test
    public void adsChoiceMadeInTheOptionsShowsOnTheConsentScreen()
    {
        launch();
        View consent = top().getView();
        // The options screen edits the same choice, and back on the consent screen its images
        // follow the choice made there.
        click(activity.getWindow().getDecorView(), R.id.menu_app_options);
        click(top().getView(), R.id.parent_ads_no);
        click(top().getView(), R.id.bt_continue);
        assertTrue(top() instanceof ConsentFragment);
        assertNull(((ImageView) consent.findViewById(R.id.img_ads_yes)).getDrawable());
        assertNotNull(((ImageView) consent.findViewById(R.id.img_ads_no)).getDrawable());
    }

    @Test
    public void offlineStartWaitsForTheConnection()
    {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the launch shows a toast and adds no fragment. Firing onAvailable
        // on every registered callback then starts the load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        storeConsent();
        launch();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(top());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onAvailable(null);
        waitFor(() -> top() instanceof MainMenu);
    }

    @Test
    public void exitClosesTheApp()
    {
        launch();
        click(top().getView(), R.id.bt_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartSkipsConsentAndFallsBackToTheMirror()
    {
        // One failure from the main host sends the app to the mirror, and the menu still loads.
        AppServers.feedFailures = 1;
        launchToMenu();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(AppServers.requestLog.contains("GET www.tips-mirror.example /apps/syndicate/feed.json"));
    }

    @Test
    public void feedWithTheSeventhListButNotTheFirstOpensTheMenu() throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream("/stubs/feed.json"))
        {
            JSONObject feed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Removing games_1 shows the menu opens with only the seventh list present.
            feed.getJSONObject("results").remove("games_1");
            AppServers.feedBody = feed.toString();
        }
        launchToMenu();
    }

    @Test
    public void transportErrorShowsTheError()
    {
        // Two failures, one from the main host and one from the mirror, leave the error view shown
        // and the loading view hidden.
        AppServers.feedFailures = 2;
        storeConsent();
        launch();
        waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertNull(top());
    }

    @Test
    public void refusedOrPartialFeedShowsAMessageAndNoMenu()
    {
        // A non-200 status shows the server's message as a toast and opens no screen.
        AppServers.feedBody = "{\"status\":503,\"message\":\"Down for maintenance\"}";
        storeConsent();
        launch();
        waitFor(() -> "Down for maintenance".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(top());

        // The first activity is torn down before a second launch. That launch's 200 reply holds
        // only an empty games_1, so it counts as partial and gets the generic message.
        controller.pause().stop().destroy();
        AppServers.feedBody = "{\"status\":200,\"results\":{\"games_1\":[]}}";
        launch();
        waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(top());
    }

    @Test
    public void newerVersionCodeOffersTheUpdate() throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream("/stubs/feed.json"))
        {
            // Raising version_code from 24 to 25 makes the feed newer than the app, so the update
            // dialog shows, and its positive button opens the store listing for PKG.
            AppServers.feedBody = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"version_code\":24", "\"version_code\":25");
        }
        launchToMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + PKG, market.getDataString());
    }

    @Test
    public void sameVersionCodeOffersNothing()
    {
        launchToMenu();
        // With the feed's own version code, either no dialog exists or the latest one is not
        // showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
