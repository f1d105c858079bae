// Stand-in for Play Billing 1.x's PurchasesUpdatedListener (the 1.x API is not served): the result of a billing flow (list null unless OK).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
