/*
 * A plain holder of an int value, display text and a store id.
 */
package com.lorvebex.sdk.storage;

public class StorePrice
{
    public int value;
    public String text;
    public String store_id;
}
