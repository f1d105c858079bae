// Stand-in for Play Billing 1.x's SkuDetails (the 1.x API is not served): the details of one SKU,
// read from Play's JSON form ({"productId", "type", "price", ...}).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        parsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return parsed.optString("productId"); }

    public String getPrice() { return parsed.optString("price"); }

    @Override public String toString() { return "SkuDetails: " + json; }
}
