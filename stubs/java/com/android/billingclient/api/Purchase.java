// Stand-in for the Play Billing library (the store is not on these machines): one purchase.
package com.android.billingclient.api;

public final class Purchase {
    private final String sku, orderId, purchaseToken;

    Purchase(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
