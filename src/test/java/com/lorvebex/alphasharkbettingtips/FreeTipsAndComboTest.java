/*
 * Checks the free tips list and the combo screen opened from the main menu, using the tips held in
 * GlobalSingleton's games_1 and games_2 lists. Rows are built straight from the adapter with no
 * recycled view, so each call shows the adapter's current state rather than a row already on
 * screen. text and shown read a child view's string or whether it is visible. Tests that need a
 * day without tips remove today's tips from the singleton's list before opening the screen, and
 * the screen then reads the reduced list.
 */
package com.lorvebex.alphasharkbettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvebex.alphasharkbettingtips.ui.GamesFragment;
import com.lorvebex.alphasharkbettingtips.ui.GamesFragmentSimple;
import com.lorvebex.sdk.helpers.AppUtils;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.Tip;
import com.lorvebex.sdk.ui.ObsevableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: the free tips list and the Sure Combo. */
@RunWith(RobolectricTestRunner.class)
public class FreeTipsAndComboTest extends AppHarness
{
    /**
     * A null convertView forces a newly inflated row, so changes made after an earlier call show
     * up, such as the rate prompt hidden after its click.
     */
    private View row(ListAdapter adapter, int position)
    {
        return adapter.getView(position, null, null);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id)
    {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private GamesFragment openFreeTips()
    {
        // bt1 on the menu opens the free tips screen, which then becomes the top fragment.
        click(top().getView(), R.id.bt1);
        waitFor(() -> top() instanceof GamesFragment);
        return (GamesFragment) top();
    }

    @Test
    public void freeTipsShowTodayFirstWithHeadersResultsAndTheRatePrompt()
    {
        launchToMenu();
        GamesFragment games = openFreeTips();
        ObsevableListView list = games.getView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The fixture yields 11 rows: rows 0 to 3 are today's tips and row 4 is the first of
        // yesterday's.
        assertEquals(11, adapter.getCount());

        View first = row(adapter, 0);
        assertEquals("Arsenal", text(first, R.id.team_1));
        // Only the first row of each day shows the date header, in upper case, so row 1 hides it.
        assertTrue(shown(first, R.id.tx_date));
        assertEquals(((Tip) adapter.getItem(0)).formattedTime.toUpperCase(), text(first, R.id.tx_date));
        assertEquals("57%", text(first, R.id.winrate));
        // Today's tips have no result yet: the score reads "? : ?", the results link is shown and
        // none of the won, lost or push marks appear.
        assertEquals("? : ?", text(first, R.id.score_1));
        assertTrue(shown(first, R.id.sofa));
        assertFalse(shown(first, R.id.won) || shown(first, R.id.lost) || shown(first, R.id.push));
        assertFalse(shown(row(adapter, 1), R.id.tx_date));

        View yesterdayFirst = row(adapter, 4);
        assertEquals("Liverpool", text(yesterdayFirst, R.id.team_1));
        assertTrue(shown(yesterdayFirst, R.id.tx_date));
        assertTrue(shown(yesterdayFirst, R.id.won));
        assertFalse(shown(yesterdayFirst, R.id.sofa));
        // A settled row shows both scores with the half-time score in brackets, joined by " : ".
        // Rows 4, 5 and 6 cover the won, lost and push marks in turn.
        assertEquals("3  (1) : 1  (0)", text(yesterdayFirst, R.id.score_1));
        assertTrue(shown(row(adapter, 5), R.id.lost));
        assertTrue(shown(row(adapter, 6), R.id.push));

        // The rate prompt appears only on row 3, the last of today's tips. Clicking it records the
        // rating, opens the app's store page, and hides the prompt on the next inflation.
        for (int i = 0; i < adapter.getCount(); i++) assertEquals(i == 3, shown(row(adapter, i), R.id.rateView));
        View lastToday = row(adapter, 3);
        lastToday.findViewById(R.id.rateView).performClick();
        assertTrue(AppUtils.getDidRate(activity));
        assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shown(row(adapter, 3), R.id.rateView));

        // The results link on a row for today opens a market page for another app.
        row(adapter, 0).findViewById(R.id.sofa).performClick();
        assertEquals("market://details?id=com.sofascore.results", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerSlidesAwayOnScrollingDownAndBackOnScrollingUp()
    {
        launchToMenu();
        GamesFragment games = openFreeTips();
        ObsevableListView list = games.getView().findViewById(R.id.list);
        // A 200-pixel scroll down sets isHidden and a 100-pixel scroll back up clears it. The net
        // offset is still +100, so the banner follows the direction of scrolling, not the list's
        // return to the top.
        list.scrollListBy(200);
        assertTrue(games.isHidden);
        list.scrollListBy(-100);
        assertFalse(games.isHidden);

        // a recreated view gets its list filled again
        activity.getSupportFragmentManager().beginTransaction().detach(games).commitNow();
        // Detaching and attaching the fragment destroys and recreates its view, and the new list
        // must receive an adapter again.
        activity.getSupportFragmentManager().beginTransaction().attach(games).commitNow();
        assertNotNull(((ObsevableListView) games.getView().findViewById(R.id.list)).getAdapter());

        // without its banner the list still scrolls
        activity.onBackPressed();
        idle();
        // Removes the banner stored under key 3 in the shared map. The two scrolls that follow
        // only need to run without throwing.
        GlobalSingleton.smartBannersMap.remove(3);
        list = openFreeTips().getView().findViewById(R.id.list);
        list.scrollListBy(200);
        list.scrollListBy(-100);
    }

    @Test
    public void dayWithoutTipsShowsTheNoGamesRow()
    {
        launchToMenu();
        ArrayList<Tip> tips = GlobalSingleton.getInstance().games_1;
        // With today's tips removed only older days remain, so row 0 has to be the no-games row.
        tips.removeAll(AppUtils.getMatchesPresentDay(tips));
        ListAdapter adapter = ((ObsevableListView) openFreeTips().getView().findViewById(R.id.list)).getAdapter();
        View noGames = row(adapter, 0);
        assertTrue(shown(noGames, R.id.parent_no_games));
        assertFalse(shown(noGames, R.id.parent_games));
        // The date on that row uses the default locale and time zone, the same as the expected
        // string built here.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()).toUpperCase(), text(noGames, R.id.tx_date_top));
    }

    private GamesFragmentSimple openCombo()
    {
        // bt2 on the menu opens the combo screen.
        click(top().getView(), R.id.bt2);
        waitFor(() -> top() instanceof GamesFragmentSimple);
        return (GamesFragmentSimple) top();
    }

    @Test
    public void comboOfTodayMultipliesTheOddsAfterTheRewardedAd()
    {
        launchToMenu();
        // Today's first combo tip is given an odd with a " push" suffix. The expected "3.00"
        // requires the suffix to be dropped before the odds of today's tips are multiplied, and
        // the product to be shown with two decimals.
        AppUtils.getMatchesPresentDay(GlobalSingleton.getInstance().games_2).get(0).odd = "1.50 push";
        View combo = openCombo().getView();
        assertEquals("Sure Combo", text(combo, R.id.title));
        assertEquals("3.00", text(combo, R.id.comb_odd));
        assertTrue(shown(combo, R.id.parent_comb_odd));
        assertEquals(2, ((LinearLayout) combo.findViewById(R.id.parent_content)).getChildCount());
    }

    @Test
    public void comboWithoutTodaysTipsShowsADash()
    {
        launchToMenu();
        ArrayList<Tip> tips = GlobalSingleton.getInstance().games_2;
        tips.removeAll(AppUtils.getMatchesPresentDay(tips));
        View combo = openCombo().getView();
        // With no tips today the combined odd is a dash, and the only row shown is the no-games
        // row.
        assertEquals("-", text(combo, R.id.comb_odd));
        LinearLayout rows = combo.findViewById(R.id.parent_content);
        assertEquals(1, rows.getChildCount());
        assertTrue(shown(rows.getChildAt(0), R.id.parent_no_games));
    }
}
