/*
 * Credits are valid while the purchase time plus the expiry delta, both in seconds, has not passed
 * the current clock.
 */
package com.lorvebex.sdk.storage;

import com.lorvebex.sdk.helpers.AppUtils;

public class User
{
    public String username;
    public String token;
    public int credits;
    public long last_purchase_time;
    public long expire_delta;
    public long[] transactions;
    public String getExpirationDateString()
    {
        if(credits==0) return "";
        long timestamp_seconds = last_purchase_time + expire_delta;
        // Converts seconds to milliseconds, so a sum of 1000 seconds becomes 1000000 ms.
        long expiration_ms = timestamp_seconds* 1000L;
        boolean expires = creditsValid();
        return (expires ? "valid until ":"expired at ") +AppUtils.formatTimeMS(expiration_ms);
    }

    public boolean creditsValid()
    {
        long timestamp_seconds = last_purchase_time + expire_delta;
        long expiration_ms = timestamp_seconds * 1000L;
        boolean expires = expiration_ms >= System.currentTimeMillis();
        return expires;
    }
}
