// Stand-in for the Play Billing library (the store is not on these machines): one catalogue product.
package com.android.billingclient.api;

import java.util.Locale;

public final class SkuDetails {
    private final String sku;
    private final long priceMicros;

    SkuDetails(String sku, long priceMicros) {
        this.sku = sku;
        this.priceMicros = priceMicros;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    /**
     * Always euros, not the store's localised price.
     */
    public String getPrice() {
        return String.format(Locale.US, "€%.2f", priceMicros / 1_000_000.0);
    }
}
