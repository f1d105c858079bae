// Stand-in for Play Billing 1.x's BillingClientStateListener (the 1.x API is not served): the answer to BillingClient.startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
