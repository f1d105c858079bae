// Stand-in for Play Billing 1.x's PurchaseHistoryResponseListener (the 1.x API is not served): the answer to queryPurchaseHistoryAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
