/*
 * Stores two public strings, p and c, assigned once in the constructor.
 */
package com.lorvebex.sdk.storage;

public class Prediction
{
    public String p,c;
    public Prediction(String p, String c)
    {
        this.p=p;
        this.c=c;
    }
}
