// Stand-in for Play Billing 1.x's BillingClient: the 1.x API (int response codes, BillingResponse,
// setSku/setType flows, a purchase history of Purchase) is not served here (4.0+ is, with another
// API), and the Play Store service it talks to is not here either. It answers as the store that
// StandInStore describes, by default unpaid: the SKUs asked for are listed, every billing flow ends
// cancelled, the history is empty and nothing is consumed. Results arrive on the main looper, as the
// real client's callbacks do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener, StandInStore.get());
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final StandInStore store;
    /** tokens of purchases the store handed out and that are not consumed yet */
    private final Set<String> owned = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener listener, StandInStore store) {
        this.listener = listener;
        this.store = store;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final ArrayList<SkuDetails> details = new ArrayList<>(store.skuDetails(params.getSkuType(), params.getSkusList()));
        main.post(() -> l.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = store.pay(params);
        if (purchase == null) {
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        } else {
            owned.add(purchase.getPurchaseToken());
            final List<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener l) {
        final int code = owned.remove(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(code, purchaseToken));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener l) {
        final List<Purchase> history = new ArrayList<>(store.history(skuType));
        for (Purchase p : history) owned.add(p.getPurchaseToken());
        main.post(() -> l.onPurchaseHistoryResponse(BillingResponse.OK, history));
    }
}
