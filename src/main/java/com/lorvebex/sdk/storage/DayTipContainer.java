/*
 * Wraps a list of tips that starts empty; getLastTip returns null when the list is empty or was
 * set to null.
 */
package com.lorvebex.sdk.storage;

import java.util.ArrayList;

public class DayTipContainer
{
    private ArrayList<Tip> tips = new ArrayList<>();

    public ArrayList<Tip> getTips()
    {
        return tips;
    }

    public void setTips(ArrayList<Tip> tips)
    {
        this.tips = tips;
    }

    public Tip getLastTip()
    {
        try
        {
            return getTips().get(getTips().size()-1);
        }
        catch(Exception e)
        {

        }
        return null;
    }
}
