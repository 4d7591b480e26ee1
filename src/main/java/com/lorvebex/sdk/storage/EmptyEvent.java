/*
 * An instance carries no data; only its class tells it apart.
 */
package com.lorvebex.sdk.storage;

public class EmptyEvent
{
}
