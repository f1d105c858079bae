// Stand-in for Play Billing 1.x's Purchase (the 1.x API is not served): one purchase, read from
// Play's JSON form ({"orderId", "productId", "purchaseTime", "purchaseToken", ...}). The stand-in
// store makes none; only tests build them (see StandInStore).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final JSONObject parsed;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = jsonPurchaseInfo;
        parsed = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() { return parsed.optString("orderId"); }

    public String getSku() { return parsed.optString("productId"); }

    public long getPurchaseTime() { return parsed.optLong("purchaseTime"); }

    public String getPurchaseToken() { return parsed.optString("purchaseToken"); }

    @Override public String toString() { return "Purchase. Json: " + json; }
}
