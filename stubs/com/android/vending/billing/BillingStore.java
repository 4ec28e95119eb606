// Stand-in for the Play Store's in-app billing service (not served; billing is not rebuilt): it answers unpaid.
// Written from its callers (MainActivity, Utils.checkSubscriptions, BillingHelper); only the calls they make.
// It has no signing key: a purchase added by a test carries a signature that verifies under no key.
package com.android.vending.billing;

import android.os.Bundle;

import app.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillingStore extends InAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** base64 of "unsigned": not a signature under any key. */
    private static final String NO_SIGNATURE = "dW5zaWduZWQ=";

    /** The app's four subscriptions: product id, price (all in USD). */
    private static final String[][] PRODUCTS = {
            {"vpn_one_month", "$4.99"},
            {"vpn_three_month", "$11.99"},
            {"vpn_six_month", "$19.99"},
            {"vpn_one_year", "$29.99"},
    };

    /** Owned purchases by token: {productId, purchase JSON}. */
    private final Map<String, String[]> purchases = new LinkedHashMap<>();
    private int counter;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("subs".equals(type) || "inapp".equals(type))
                ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null) {
            out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return out;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            for (String[] product : PRODUCTS) {
                if (product[0].equals(id)) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("productId", product[0]);
                    json.put("type", "subs");
                    json.put("price", product[1]);
                    json.put("price_currency_code", "USD");
                    details.add(new JSONObject(json).toString());
                }
            }
        }
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    /** Answers unpaid: no payment is taken, so there is no buy screen. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return out;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases.values()) {
            items.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(NO_SIGNATURE);
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return out;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** For tests only: records an owned purchase of the product (unsigned); returns its token. */
    public synchronized String addPurchase(String productId) {
        counter++;
        String token = "token-" + productId + "-" + counter;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", "order-" + counter);
        json.put("packageName", "com.rennenor.vpnturbo");
        json.put("productId", productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", token);
        purchases.put(token, new String[]{productId, new JSONObject(json).toString()});
        return token;
    }
}
