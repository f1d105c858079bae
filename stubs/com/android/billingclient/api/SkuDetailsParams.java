// Stand-in for Play Billing 1.x's SkuDetailsParams (the 1.x API is not served): the SKUs and the SKU
// type a details query asks for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> skus;
    private String skuType;

    public static Builder newBuilder() { return new Builder(); }

    public List<String> getSkusList() { return skus; }

    public String getSkuType() { return skuType; }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) { params.skus = new ArrayList<>(skusList); return this; }

        public Builder setType(String type) { params.skuType = type; return this; }

        public SkuDetailsParams build() { return params; }
    }
}
