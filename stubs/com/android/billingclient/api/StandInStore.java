// Part of the Play Billing 1.x stand-in (no such class in the real library): the store the stand-in
// BillingClient answers from. The default is unpaid: each SKU asked for is listed at a fixed
// placeholder price (the Play Console catalogue is not here), no billing flow is paid, and the
// purchase history is empty. Production code has no switch to change that. Tests may: a subclass
// named in a test resource META-INF/services/com.android.billingclient.api.StandInStore is used
// instead (java.util.ServiceLoader), e.g. one whose pay() returns a Purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StandInStore {

    static StandInStore get() {
        Iterator<StandInStore> it = ServiceLoader.load(StandInStore.class, StandInStore.class.getClassLoader()).iterator();
        return it.hasNext() ? it.next() : new StandInStore() { };
    }

    /** The details listed for these SKUs. */
    protected List<SkuDetails> skuDetails(String skuType, List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        if (skus == null) return list;
        for (String sku : skus) {
            try {
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType)
                        .put("price", "USD 0.99").toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** What a billing flow ends in: the purchase made, or null when the user does not pay. */
    protected Purchase pay(BillingFlowParams params) {
        return null;
    }

    /** The purchases made earlier. */
    protected List<Purchase> history(String skuType) {
        return Collections.emptyList();
    }
}
