/*
 * Checks the list rules in AppUtils on tips built in memory, with plain JUnit and no Android
 * runner. TODAY and YESTERDAY come from the current clock in the dd-MM-yyyy form the tips use, so
 * the rules see one present day and one past day. tip builds a tip with fixed pick and odd and
 * runs fillData, so the derived day, time and sport fields exist before any rule reads them.
 */
package com.lorvebex.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvebex.sdk.storage.Tip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** The rules of the tip lists: parsing, sorting, today and the "no games" row, odds. */
public class AppUtilsRulesTest
{
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    private static final String YESTERDAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86_400_000L));

    private static Tip tip(String title, String day, String hour, String league, String win)
    {
        // The rules read fields that fillData derives, so every fixture tip calls it before use.
        Tip tip = new Tip(title, day + " " + hour, league, "1", "1.5", "?", null, win, false);
        tip.fillData();
        return tip;
    }

    private static List<String> titles(List<Tip> tips)
    {
        List<String> titles = new ArrayList<>();
        for (Tip tip : tips) titles.add(tip.title);
        return titles;
    }

    @Test
    public void parsedTipsKeepTheirDefaults() throws Exception
    {
        // The JSON uses unquoted keys and single quotes, which org.json accepts. A tip with a
        // price comes out locked, keeps ref_match_id, takes its sport from the league prefix and
        // defaults rate to "0".
        Tip tip = AppUtils.getMatchesFromJSONArray(new JSONArray("[{title:'A-B',time:'" + TODAY + " 10:00',league:'Tennis - ATP',odd:'1.5',price:2,ref_match_id:7}]")).get(0);
        assertTrue(tip.isObfuscated());
        assertEquals(7, tip.ref_match_id);
        assertEquals(Tip.TYPE_TENNIS, tip.sportType);
        assertEquals("0", tip.rate);
        assertFalse(tip.formattedTime.isEmpty());
    }

    @Test
    public void sortedNewestDayFirstThenBySportThenHour()
    {
        ArrayList<Tip> tips = new ArrayList<>(Arrays.asList(
                tip("old", YESTERDAY, "09:00", "Football - X", "1"),
                tip("tennis", TODAY, "09:00", "Tennis - X", null),
                tip("late", TODAY, "20:00", "Football - X", null),
                tip("early", TODAY, "12:00", "Football - X", null)));
        // Expected order: today's football by start hour (early at 12:00, late at 20:00), then
        // today's tennis, then yesterday. The input still starts with "old", so the sort returns a
        // new list. A null input gives an empty list.
        assertEquals(Arrays.asList("early", "late", "tennis", "old"), titles(AppUtils.sortbySports_StartHour(tips)));
        assertEquals("old", tips.get(0).title);
        assertTrue(AppUtils.sortbySports_StartHour(null).isEmpty());
    }

    @Test
    public void noGamesRowOnlyWhenTodayHasNoTips()
    {
        ArrayList<Tip> withToday = new ArrayList<>(Arrays.asList(tip("now", TODAY, "10:00", "Football", null), tip("old", YESTERDAY, "10:00", "Football", "1")));
        // When today has tips the list is returned as it was. getMatchesPresentDay keeps only
        // today's tips.
        assertEquals(Arrays.asList("now", "old"), titles(AppUtils.setNoGamesToday(withToday)));
        assertEquals(Arrays.asList("now"), titles(AppUtils.getMatchesPresentDay(withToday)));

        ArrayList<Tip> withoutToday = AppUtils.setNoGamesToday(new ArrayList<>(Arrays.asList(tip("old", YESTERDAY, "10:00", "Football", "1"))));
        // Without tips today a placeholder with a null title goes first. Its time is today at
        // 00:00 and it is shown as "dd MMMM yyyy". A null input yields just the placeholder.
        assertEquals(Arrays.asList(null, "old"), titles(withoutToday));
        assertEquals(TODAY + " 00:00", withoutToday.get(0).time);
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()), withoutToday.get(0).formattedTime);
        assertNull(AppUtils.setNoGamesToday(null).get(0).title);
    }

    @Test
    public void firstDayIsValidatedWhenEveryTipOfItHasAResult()
    {
        ArrayList<Tip> tips = new ArrayList<>(Arrays.asList(tip("a", TODAY, "10:00", "Football", "1"), tip("b", TODAY, "12:00", "Tennis", "2"), tip("c", YESTERDAY, "10:00", "Football", null)));
        // The first day here is today. It counts as validated when each of its tips has a result,
        // and yesterday's open tip does not matter. One open tip today makes it false, and empty
        // or null lists give false.
        assertTrue(AppUtils.isFirstDayValidated(tips));
        tips.add(tip("d", TODAY, "18:00", "Football", null));
        assertFalse(AppUtils.isFirstDayValidated(tips));
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>()));
        assertFalse(AppUtils.isFirstDayValidated(null));
    }

    @Test
    public void oddsHaveTwoDecimals()
    {
        // Numbers are padded to two decimals. Text that is not a number comes back unchanged.
        assertEquals("3.00", AppUtils.formatOdd("3.0"));
        assertEquals("1.50", AppUtils.formatOdd("1.5"));
        assertEquals("n/a", AppUtils.formatOdd("n/a"));
    }
}
