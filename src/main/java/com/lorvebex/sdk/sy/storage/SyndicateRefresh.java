package com.lorvebex.sdk.sy.storage;

/**
 * Marker event with no payload: the syndicate views recheck their "new" badge.
 */
public class SyndicateRefresh
{
}
