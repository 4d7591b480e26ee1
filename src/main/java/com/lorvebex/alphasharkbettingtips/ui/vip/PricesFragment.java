/*
 * Lists the credit packs in GlobalSingleton.prices_store, sells them as one-off Google Play
 * Billing products and reports each purchase to the VIP server. onActivityCreated calls
 * startPricesDownload, which connects a BillingClient; queryProducts then fetches details for
 * every configured store id, and putProductsInInterface adds one button per matched product. A tap
 * runs buyProduct, Play answers through onPurchasesUpdated, and handlePurchase consumes the
 * purchase and calls didBuyCreditsConfirmed. On a 200 reply that request broadcasts the refreshed
 * User over EventBus and pops the prices entry from the back stack.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvebex.alphasharkbettingtips.R;
import com.lorvebex.sdk.PurchaseChecker;
import com.lorvebex.sdk.singleton.GlobalSingleton;
import com.lorvebex.sdk.storage.AccountRefreshEvent;
import com.lorvebex.sdk.storage.StorePrice;
import com.lorvebex.sdk.storage.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PricesFragment extends BaseVipFragment implements PurchasesUpdatedListener {

    /**
     * Built in startPricesDownload with this fragment as purchase listener; queryProducts,
     * buyProduct and handlePurchase all use it, so they depend on the connection
     * startPricesDownload opens.
     */
    private BillingClient mBillingClient;
    /**
     * Set by the first pop in clearFragmentsPrice, so later calls on this instance pop nothing
     * more.
     */
    boolean clearedOnce = false;
    /**
     * Cached by getRandomSuffix, so every test order id sent from this fragment instance gets the
     * same suffix.
     */
    String suffix = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prices_b, container, false);
        return rootView;
    }

    /**
     * The promo text is set after the download has started; any failure here, such as a missing
     * promo view, is swallowed and leaves the text unchanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startPricesDownload();
        try {
            TextView txt = rootView.findViewById(R.id.promo);
            txt.setText(GlobalSingleton.price_promo);
        } catch (Exception e) {

        }
    }

    /**
     * For normal accounts the shared GlobalSingleton.prices_store list itself is returned, so the
     * result can be null. When PurchaseChecker.isDebugAccount accepts the token saved under
     * "token", a new list is built instead: a copy of the store prices plus the Play test product,
     * worth 5 credits.
     */
    private ArrayList<StorePrice> loadPrices() {
        GlobalSingleton.getInstance();
        ArrayList<StorePrice> prices = GlobalSingleton.prices_store;
        SharedPreferences prefs = GlobalSingleton.getInstance().getActivity().getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (PurchaseChecker.isDebugAccount(token)) {
            // debug accounts also get the store's test product
            StorePrice testPrice = new StorePrice();
            testPrice.store_id = "android.test.purchased";
            testPrice.text = "TEST CREDITS";
            testPrice.value = 5;
            prices = new ArrayList<>();
            prices.addAll(GlobalSingleton.prices_store);
            prices.add(testPrice);
        }
        return prices;
    }

    /**
     * A null price list stops here with an error toast, before any billing client exists. Only a
     * setup result of OK goes on to queryProducts; any other code hides the loading view and shows
     * the same error.
     */
    private void startPricesDownload() {
        if (loadPrices() == null) {
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Server error. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        mBillingClient = BillingClient.newBuilder(getBaseActivity()).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                } else {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Server error. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Each configured store_id becomes one SKU in an INAPP details query; the reply callback hides
     * the loading view and passes the returned details to putProductsInInterface.
     */
    private void queryProducts() {
        List<String> skuIds = new ArrayList<String>();
        ArrayList<StorePrice> prices = loadPrices();
        for (StorePrice p : prices) {
            skuIds.add(p.store_id);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    hideLoading();
                    putProductsInInterface(skuDetailsList);
                });
    }

    /**
     * The early return covers a reply that arrives after the fragment is detached. Sorting by
     * price micros puts the cheapest pack first: 990000 (0.99) before 4990000 (4.99). A detail
     * whose SKU has no StorePrice is inflated but never added, so only matched products get a
     * button, labelled with the pack text, " for " and the store's formatted price.
     */
    private void putProductsInInterface(List<SkuDetails> skuDetailsList) {
        if (getActivity() == null) {
            return;
        }
        Collections.sort(skuDetailsList, (sd1, sd2) -> Long.valueOf(sd1.getPriceAmountMicros()).compareTo(Long.valueOf(sd2.getPriceAmountMicros())));
        LinearLayout parent = rootView.findViewById(R.id.parent_prices);
        for (int i = 0; i < skuDetailsList.size(); i++) {
            SkuDetails d = skuDetailsList.get(i);
            StorePrice p = getPriceForPlayId(d.getSku());

            View b = View.inflate(getActivity(), R.layout.cell_button_credits, null);
            TextView tex = b.findViewById(R.id.txt_1);
            if (p != null) {
                tex.setText(p.text + " for " + d.getPrice());
                b.setOnClickListener(view -> buyProduct(d));
                parent.addView(b);
            }
        }
    }


    /**
     * Nothing is returned here; Play delivers the outcome of the flow to onPurchasesUpdated.
     */
    private void buyProduct(SkuDetails skuDetail) {
        // skuDetail comes from querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        mBillingClient.launchBillingFlow(getBaseActivity(), flowParams);
    }

    /**
     * Compares store_id case-insensitively and returns the first match, or null if none matches.
     * loadPrices runs again on each call, so debug accounts also match the test product.
     */
    public StorePrice getPriceForPlayId(String id) {
        for (StorePrice p : loadPrices()) {
            if (p.store_id.equalsIgnoreCase(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Walks the back stack from top to bottom, looking for entry names that start with
     * "app_prices" in any case. The first match pops the top entry at once and sets clearedOnce,
     * so one fragment instance pops at most once. Exceptions are printed and ignored.
     */
    private void clearFragmentsPrice() {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            for (int entry = fm.getBackStackEntryCount() - 1; entry >= 0; entry--) {
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(entry);
                if (backStackEntry.getName().toLowerCase().startsWith("APP_PRICES".toLowerCase())) {
                    if (clearedOnce == false) {
                        fm.popBackStackImmediate();
                        clearedOnce = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * In the billing library, code 0 is OK and 1 is USER_CANCELED. An OK result with a null list
     * gets the generic "not available" toast, as does every other code.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        if (result.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == 1) {
            Toast.makeText(getActivity(), "Purchase cancelled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The purchase token is consumed straight away so the same product can be bought again; the
     * consume result is not examined. The credits come from the StorePrice for the purchased SKU
     * and are reported with the Play order id.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeResponseListener listener = (billingResult, outToken) -> {};
        // Consume the purchase async
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);

        StorePrice p = getPriceForPlayId(purchase.getSku());
        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "You just purchased " + p.value + " credits", Toast.LENGTH_LONG).show();
        didBuyCreditsConfirmed(p.value, purchase.getOrderId());
        showLoading();
    }

    /**
     * The test product's fixed order id gets the cached random suffix. With a suffix of "0.4213"
     * it becomes "transactionId.android.test.purchased0.4213". Every other order id is sent
     * unchanged.
     */
    public void didBuyCreditsConfirmed(int cr, String id) {
        if (id.equalsIgnoreCase("transactionId.android.test.purchased")) {
            id += getRandomSuffix();
        }
        showLoading();
        SharedPreferences prefs = GlobalSingleton.getInstance().getActivity().getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);

        // Exceptions while filling the payload are swallowed, so the request still goes out with
        // the keys added so far.
        final JSONObject postData = new JSONObject();
        try {
            postData.put("function", "add");
            postData.put("token", token);
            postData.put("nocredits", "" + cr);
            postData.put("receipt", id);
        } catch (Exception e) {

        }
        // The transaction is recorded through PurchaseChecker before the server request is queued,
        // whatever the server later answers.
        PurchaseChecker.addTransaction(token, cr, id, GlobalSingleton.getInstance().getActivity());
        // Request a string response from the provided URL.
        RequestQueue requestQueue = GlobalSingleton.getInstance().getRequestQueue(GlobalSingleton.getInstance().getActivity());
        // The JSON goes out as the single form field "data" from getParams. A status_code of 200
        // refreshes the account and clears the prices screen; another code shows the server's
        // message; a reply without status_code only hides the loading view.
        StringRequest stringRequestOne = new StringRequest(Request.Method.POST, "https://vip-host.example/syndicate/onpointtwo/vip_api.php",
                response -> {
                    hideLoading();
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("status_code")) {
                            if (obj.getInt("status_code") == 200) {
                                Gson gson = new GsonBuilder().create();
                                User user = gson.fromJson(obj.getJSONObject("user").toString(), User.class);
                                AccountRefreshEvent event = new AccountRefreshEvent(user, false);
                                EventBus.getDefault().post(event);
                                clearFragmentsPrice();
                            } else {
                                Toast.makeText(GlobalSingleton.getInstance().getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data", postData.toString());
                return params;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequestOne);

    }
    /**
     * The float is drawn once and kept in suffix (0.4213 gives "0.4213"), so every later call
     * returns the same string.
     */
    private String getRandomSuffix() {
        if (suffix == null) {
            float f = new Random().nextFloat();
            suffix = f + "";
        }
        return suffix;
    }
}
