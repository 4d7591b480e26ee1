/*
 * Empty marker event; ConsentFragment redraws its ads choice marks whenever it receives one.
 */
package com.lorvebex.alphasharkbettingtips.events;

public class TermsCheckChangeEvent
{
    public TermsCheckChangeEvent()
    {

    }
}
