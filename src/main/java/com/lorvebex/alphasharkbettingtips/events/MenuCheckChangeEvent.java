/*
 * Empty marker event, a subtype of TermsCheckChangeEvent, posted by ConsentFragment.
 */
package com.lorvebex.alphasharkbettingtips.events;

public class MenuCheckChangeEvent extends TermsCheckChangeEvent
{
    public MenuCheckChangeEvent()
    {

    }

}
