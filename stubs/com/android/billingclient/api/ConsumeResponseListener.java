// Stand-in for Play Billing 1.x's ConsumeResponseListener (the 1.x API is not served): the answer to consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
