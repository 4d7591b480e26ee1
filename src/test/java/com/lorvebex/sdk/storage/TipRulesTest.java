/*
 * Checks the fields Tip derives in fillData and the credit expiry of User, using plain JUnit. The
 * tip helper fixes the title and pick and varies the time, league, odd, score and star. The date
 * test sets the default time zone to UTC and restores it in finally, so later tests do not run in
 * UTC.
 */
package com.lorvebex.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/** The rules of a tip and of a user's credits. */
public class TipRulesTest
{
    private static Tip tip(String time, String league, String odd, String score, String star)
    {
        Tip tip = new Tip("Home-Away", time, league, "1", odd, score, star, null, false);
        tip.fillData();
        return tip;
    }

    @Test
    public void scoresSplitTheHalfTimeScore()
    {
        // "2-1 (1-0)" splits into "2  (1)" over "1  (0)", with two spaces before each bracket.
        // Without a half-time score only the number remains. "?" or null give "?".
        Tip full = tip(null, null, "1.5", "2-1 (1-0)", null);
        assertEquals("2  (1)", full.getScoreUpper());
        assertEquals("1  (0)", full.getScoreLower());
        Tip plain = tip(null, null, "1.5", "3-0", null);
        assertEquals("3", plain.getScoreUpper());
        assertEquals("0", plain.getScoreLower());
        assertEquals("?", tip(null, null, "1.5", "?", null).getScoreLower());
        assertEquals("?", tip(null, null, "1.5", null, null).getScoreUpper());
    }

    @Test
    public void winRateAndTrustFollowTheOdd()
    {
        // An odd of 2.00 gives 53% and 1.95 gives 54%; the " push" suffix is ignored. An odd that
        // is not a number gives an empty rate.
        assertEquals("53%", tip(null, null, "2.00", null, null).getWinRate());
        assertEquals("54%", tip(null, null, "1.95 push", null, null).getWinRate());
        assertEquals("", tip(null, null, "n/a", null, null).getWinRate());

        // An odd of 1.20 gives trust 5 despite star "1", so the odd wins over the given star. 1.50
        // sets star "2" and 1.80 with push gives trust 1. An odd that is not a number keeps the
        // given star's trust of 4.
        assertEquals(5, tip(null, null, "1.20", null, "1").trust);
        assertEquals("2", tip(null, null, "1.50", null, null).star);
        assertEquals(1, tip(null, null, "1.80 push", null, null).trust);
        assertEquals(4, tip(null, null, "n/a", null, "4").trust);
    }

    @Test
    public void sportTypeComesFromTheLeagueAndIsStripped()
    {
        // The sport comes from the start of the league, and the "Football - " prefix is stripped
        // to give newLeague. The spelling "Tenis" also counts as tennis. An unknown or null league
        // gives TYPE_UNKNOWN.
        Tip football = tip(null, "Football - Premier League", "1.5", null, null);
        assertEquals(Tip.TYPE_FOOTBALL, football.sportType);
        assertEquals("Premier League", football.newLeague);
        assertEquals(Tip.TYPE_TENNIS, tip(null, "Tenis ATP Vienna", "1.5", null, null).sportType);
        assertEquals(Tip.TYPE_BASKET, tip(null, "Basketball - NBA", "1.5", null, null).sportType);
        assertEquals(Tip.TYPE_HANDBALL, tip(null, "Handball - EHF", "1.5", null, null).sportType);
        assertEquals(Tip.TYPE_UNKNOWN, tip(null, "Curling - Worlds", "1.5", null, null).sportType);
        assertEquals(Tip.TYPE_UNKNOWN, tip(null, null, "1.5", null, null).sportType);
    }

    @Test
    public void datesAreShownInTheDevicesZone()
    {
        TimeZone device = TimeZone.getDefault();
        try
        {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // In UTC, 10:00 on the 12th is shown as the 12th, but 01:00 is shown as the 11th while
            // its timestamp_day still equals 00:00 on the 12th. A time that cannot be parsed gives
            // an empty string.
            assertEquals("12 December 2026", tip("12-12-2026 10:00", null, "1.5", null, null).formattedTime);
            Tip early = tip("12-12-2026 01:00", null, "1.5", null, null);
            assertEquals("11 December 2026", early.formattedTime);
            assertEquals(tip("12-12-2026 00:00", null, "1.5", null, null).timestamp, early.timestamp_day);
            assertEquals("", tip("not a date", null, "1.5", null, null).formattedTime);
        } finally
        {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void lockedWhilePricedUntilUnlocked()
    {
        Tip tip = tip(null, null, "1.5", null, null);
        assertFalse(tip.isObfuscated());
        tip.price = 2;
        tip.setLocked();
        assertTrue(tip.isObfuscated());
        tip.setUnlocked();
        assertFalse(tip.isObfuscated());
    }

    @Test
    public void creditsExpireAfterTheirDelta()
    {
        User user = new User();
        // Times are in epoch seconds. A purchase 100 s ago with a delta of 200 is valid for 100 s
        // more, but with 0 credits the string is empty. A delta of 50 makes the credits expired 50
        // s ago.
        long now = System.currentTimeMillis() / 1000;
        user.last_purchase_time = now - 100;
        user.expire_delta = 200;
        assertEquals("", user.getExpirationDateString());
        user.credits = 5;
        assertTrue(user.creditsValid());
        assertTrue(user.getExpirationDateString().startsWith("valid until "));
        user.expire_delta = 50;
        assertFalse(user.creditsValid());
        assertTrue(user.getExpirationDateString().startsWith("expired at "));
    }
}
