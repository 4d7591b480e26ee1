// Stand-in for the Play Billing library (the store is not on these machines): a store whose catalogue
// answers the ids it holds; a purchase answers unpaid (USER_CANCELED) unless a test's own call set
// the next purchase; a consume answers OK. Answers arrive on the main looper, as the store's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's in-app products: id and price in micros. */
    private static final Map<String, Long> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("credits_100", 12_990_000L);
        CATALOGUE.put("credits_10", 1_990_000L);
        CATALOGUE.put("credits_50", 7_990_000L);
        CATALOGUE.put("android.test.purchased", 990_000L);
    }

    private static boolean nextPurchasePaid = false;

    /** Only a test calls this: the next launchBillingFlow is paid instead of cancelled. */
    public static void setNextPurchasePaidForTest(boolean paid) {
        nextPurchasePaid = paid;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports setup OK and never calls onBillingServiceDisconnected.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            Long micros = CATALOGUE.get(sku);
            if (micros != null) found.add(new SkuDetails(sku, micros));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        String sku = params.skuDetails.getSku();
        if (paid) {
            String order = sku.equals("android.test.purchased") ? "transactionId." + sku : "GPA." + UUID.randomUUID();
            Purchase purchase = new Purchase(sku, order, UUID.randomUUID().toString());
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // Answers OK for any token, even one no purchase gave, where the store answers an error.
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing; the library's build() refuses a client without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
