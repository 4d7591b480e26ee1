/*
 * Checks back presses in BaseActivity through MainMenu. A first press closes an open drawer, a
 * press on a pushed screen pops it, and a press on the menu finishes the activity. openAndGoBack
 * pushes the free tips screen and returns, which is where an interstitial may be shown;
 * lastInterstitialAt holds when the last one was.
 */
package com.lorvebex.sdk.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvebex.alphasharkbettingtips.AppHarness;
import com.lorvebex.alphasharkbettingtips.MainMenu;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.alphasharkbettingtips.ui.GamesFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: back closes the drawer, pops the top screen, exits from the menu, shows interstitials. */
@RunWith(RobolectricTestRunner.class)
public class BackTest extends AppHarness
{
    private void openAndGoBack()
    {
        click(top().getView(), R.id.bt1);
        assertTrue(top() instanceof GamesFragment);
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainMenu);
    }

    @Test
    public void backClosesTheDrawerThenExitsFromTheMenu()
    {
        launchToMenu();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        click(activity.getWindow().getDecorView(), R.id.menu_btn);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        openAndGoBack();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShowsAtMostOncePerDelta()
    {
        launchToMenu();
        BaseActivity base = activity;
        openAndGoBack();
        // The first return records an interstitial time. A second return right after leaves that
        // time unchanged. Only after the main looper's clock moves on 60 seconds does a third
        // return record a later time.
        long shown = base.lastInterstitialAt;
        assertTrue(shown >= 0);
        openAndGoBack();
        assertEquals(shown, base.lastInterstitialAt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        openAndGoBack();
        assertTrue(base.lastInterstitialAt > shown);
    }
}
