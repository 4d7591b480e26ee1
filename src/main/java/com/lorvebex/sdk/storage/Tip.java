/*
 * Holds one tip, mostly as public strings, and derives display values from them. fillData must run
 * after the fields are filled. It defaults rate, parses star into trust and turns time into
 * timestamps and a date label. Then it overwrites trust and star from the odd and classifies the
 * sport from the league text. The score, odd and win-rate getters parse on every call and return
 * "?", 0 or "" instead of throwing. Lock state lives in price_local, apart from the incoming
 * price.
 */
package com.lorvebex.sdk.storage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tip
{
    public static final int TYPE_UNSET = -1;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FOOTBALL = 1;
    public static final int TYPE_TENNIS = 2;
    public static final int TYPE_BASKET = 3;
    public static final int TYPE_HOCKEY = 4;
    public static final int TYPE_HANDBALL = 5;
    public static final int TYPE_VOLLEY= 6;
    public static final int TYPE_BASEBALL =7;
    public static final int TYPE_SNOOKER=8;

    public static final int TYPE_BADMINTON = 91;
    public static final int TYPE_TABLETENNIS = 92;
    public static final int TYPE_ESPORTS = 93;
    public static final int TYPE_DARTS = 94;

    public int price=0;
    private int price_local=-1;

    public String time, title, league, prediction, odd, score, star, newrate, text,rate;
    public long ref_match_id;
    /**
     * Transient, so serialization skips it; fillData derives it from time.
     */
    public transient long timestamp;
    public transient long timestamp_day;
    public int sport;
    public int percent;
    public int calculate;
    public String win_all, win;

    public Prediction[] predictions;

    public boolean showDate;
    public boolean isHistoryTip=false;
    /**
     * -1 until fillData runs. getSportType reuses any stored value above 1, so football (1) is
     * matched again on every call.
     */
    public int sportType=-1;
    public transient float combinedOdd;
    public transient String formattedTime="";

    public transient int trust=0;

    public String newLeague="";

    /**
     * Locked means an effective price above 0, so a tip whose price is 0 at the first call stays
     * unlocked until setLocked sees a positive price.
     */
    public boolean isObfuscated()
    {
        setLocalPrice();
        return price_local>0;
    }

    private void setLocalPrice()
    {
        if(price_local==-1) price_local= price;
    }

    public void setLocked()
    {
        price_local = price;
    }

    public void setUnlocked()
    {
        price_local = 0;
    }

    public Tip(String _title, String _time, String _league, String _pred, String _odd, String _score, String _star, String _win, boolean _showDate)
    {
        this.title = _title;
        this.time = _time;
        this.league = _league;
        this.prediction = _pred;
        this.odd = _odd;
        this.score = _score;
        this.star = _star;
        this.win = _win;
        this.showDate = _showDate;
    }

    /**
     * For three dash-separated parts, spaces and ")" are stripped and the text is split at "(", so
     * "2-1 (1-0)" gives "2  (1)". Otherwise it returns the text before the first dash. A null or
     * malformed score gives "?".
     */
    public String getScoreUpper()
    {
        try
        {
            if(score.equalsIgnoreCase("?")) return "?";
            if(score.split("-").length==3)
            {
                String s = new String(score);
                s = s.replaceAll(" ","");
                s = s.replaceAll("\\)","");
                String[] str_arr = s.split("\\(");
                str_arr[0] = str_arr[0].trim();
                String[] main = str_arr[0].split("-");
                return main[0]+"  "+"("+str_arr[1].trim().split("-")[0]+")";
            }
            else
            {
                return score.split("-")[0];
            }
        }
        catch(Exception e)
        {
            return "?";
        }
    }

    /**
     * Mirrors getScoreUpper for the second side: "2-1 (1-0)" gives "1  (0)", and a score without a
     * dash gives "?".
     */
    public String getScoreLower()
    {
        try
        {
            if(score.equalsIgnoreCase("?")) return "?";
            if(score.split("-").length==3)
            {
                String s = new String(score);
                s = s.replaceAll(" ","");
                s = s.replaceAll("\\)","");
                String[] str_arr = s.split("\\(");
                str_arr[0] = str_arr[0].trim();
                String[] main = str_arr[0].split("-");
                return main[1]+"  "+"("+str_arr[1].trim().split("-")[1]+")";
            }
            else
            {
                return score.split("-")[1];
            }
        }
        catch(Exception e)
        {
            return "?";
        }
    }

    /**
     * A null odd or text like "1.50 push" gives 0, the same as no odd.
     */
    public float getOdd()
    {
        float f = 0;
        try
        {
            f = Float.parseFloat(odd);
        }
        catch (Exception e) {}
        return f;
    }

    /**
     * Maps the odd to trust 5 (below 1.25) down to 1 (1.6 and up) and writes that to star,
     * replacing what fillData parsed from star. "1.40 push" parses as 1.40, giving trust 3. An odd
     * equal to a boundary, such as 1.45, gets the lower tier. An unparsable odd changes nothing.
     */
    public void setTrustArtificial()
    {
        if(odd==null) return;
        double odd_double;

        try
        {
            odd_double = Float.parseFloat(odd.replace("push","").replace("Push",""));
            if(odd_double<1.25)
            {
                trust=5;
            }
            else if(odd_double<1.35)
            {
                trust=4;
            }
            else if(odd_double<1.45)
            {
                trust=3;
            }
            else if(odd_double<1.6)
            {
                trust=2;
            }
            else
            {
                trust=1;
            }
            star = trust+"";
        } catch (Exception e) {}
    }

    public void fillData()
    {
        if(rate==null) rate="0";
        if(star!=null)
        {
            try
            {
                // This value survives only when setTrustArtificial later fails to parse the odd.
                trust=Integer.parseInt(star);
            }
            catch (NumberFormatException e) {}
        }

        if(time!=null)
        {
            // The time is parsed in the device's default zone. On failure timestamp stays 0, which
            // skips the label below. timestamp_day clears the hour and minute; the pattern already
            // leaves seconds at 0.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            try
            {
                timestamp = sdf.parse(time).getTime();
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(timestamp);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                timestamp_day = calendar.getTimeInMillis();
            }
            catch (Exception e) {}
            if (timestamp > 0)
            {
                Calendar cal = Calendar.getInstance();
                TimeZone tz = cal.getTimeZone();
                tz.getDisplayName();
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                sdf2.setTimeZone(tz);

                // shift from the server's time zone to the device's
                int serverOffset = TimeZone.getTimeZone("Europe/Bucharest").getRawOffset();
                int androidOffset = TimeZone.getDefault().getRawOffset();
                // getRawOffset leaves out daylight saving, so diff is a fixed standard-time gap. A
                // device at +3h against a server zone at +2h gives 3600000 ms, moving the label
                // one hour later.
                long diff = androidOffset - serverOffset;
                long fixed_timestamp = timestamp + diff;

                Date netDate = (new Date(fixed_timestamp));
                formattedTime = sdf2.format(netDate);
            }
        }

        // These run last because they overwrite star and set sportType and newLeague from the
        // fields parsed above.
        setTrustArtificial();
        setSportType();
    }


    /**
     * Each spelling is matched as a substring of the lowercased league, sport by sport in the
     * order of getSportType. Longer spellings come first, so "Basketball - X" strips "basketball"
     * rather than "basket", which would leave "ball - X".
     */
    private static final String[] football = new String[]{"football","fotball","footbal","fotbal"};
    private static final String[] tennis = new String[]{"tennis","tenis","tenys"};
    private static final String[] basket = new String[]{"basketball","basketbal","basket","baschetball","baschetbal","baschet"};
    private static final String[] hockey = new String[]{"hockey","hokey","hochey","hockei","hochei"};
    private static final String[] handball = new String[]{"handball","handbal"};
    private static final String[] volley = new String[]{"volley","voley","vollei","volei"};
    private static final String[] baseball = new String[]{"baseball","basebal"};
    private static final String[] snooker = new String[]{"snooker","snoker"};

    private void setSportType()
    {
        sportType = getSportType();
    }

    public int getSportType()
    {
        // A null league returns 0 without setting newLeague.
        if(league==null) return 0;
        if(sportType>1) return sportType;
        for (String f : football)
        {
            if(league.toLowerCase().contains(f))
            {
                newLeague = processSportText(league,f);
                return TYPE_FOOTBALL;
            }
        }

        for (String t : tennis)
        {
            if(league.toLowerCase().contains(t))
            {
                newLeague=processSportText(league,t);
                return TYPE_TENNIS;
            }
        }

        for (String b : basket)
        {
            if(league.toLowerCase().contains(b))
            {
                newLeague=processSportText(league,b);
                return TYPE_BASKET;
            }
        }

        for (String h : hockey)
        {
            if(league.toLowerCase().contains(h))
            {
                newLeague = processSportText(league,h);
                return TYPE_HOCKEY;
            }
        }

        for (String h : handball)
        {
            if(league.toLowerCase().contains(h))
            {
                newLeague = processSportText(league,h);
                return TYPE_HANDBALL;
            }
        }

        for (String v : volley)
        {
            if(league.toLowerCase().contains(v))
            {
                newLeague = processSportText(league,v);
                return TYPE_VOLLEY;
            }
        }

        for (String b : baseball)
        {
            if(league.toLowerCase().contains(b))
            {
                newLeague = processSportText(league,b);
                return TYPE_BASEBALL;
            }
        }

        for (String s : snooker)
        {
            if(league.toLowerCase().contains(s))
            {
                newLeague = processSportText(league,s);
                return TYPE_SNOOKER;
            }
        }

        return TYPE_UNKNOWN;
    }

    // strips the leading sport name and an optional "-" separator from the league text
    private String processSportText(String league, String sportName)
    {
        String replacement = new String(league);
        try
        {
            replacement = replacement.trim();
            // The first sportName.length() characters are cut from the trimmed text: "Football -
            // Premier" becomes " - Premier", then the dash is dropped and the rest trimmed, giving
            // "Premier".
            replacement = replacement.substring(sportName.length());
            replacement = replacement.trim();
            // When nothing follows the sport word this throws, and the method returns the ""
            // already cut.
            String prim_char = replacement.substring(0,1);
            if(prim_char.equalsIgnoreCase("-"))
            {
                replacement =replacement.substring(1);
                replacement =replacement.trim();
            }
        }
        catch (Exception e) {}
        return replacement;
    }

    /**
     * Returns 1.06 / odd as a truncated percentage: odd 2.00 gives "53%". Null or unparsable odds
     * give "". An odd of 0 gives a huge int value through infinity rather than throwing.
     */
    public String getWinRate()
    {
        double rate_fix = 1.06;
        try
        {
            float odd_number = 0;
            if (odd.toLowerCase().contains("push"))
            {
                odd_number = Float.parseFloat(odd.replaceAll("push", "").replaceAll("Push", "").trim());
            }
            else
            {
                odd_number = Float.parseFloat(odd);
            }

            // The cast truncates: odd 1.50 gives 70.67, shown as "70%".
            int new_rate = (int) (rate_fix  / odd_number *100);

            return new_rate +"%";

        }
        catch (Exception e)
        {

        }

        return "";
    }
}
