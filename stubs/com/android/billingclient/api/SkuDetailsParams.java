// Stand-in for Play Billing's SkuDetailsParams (which SKUs of which type to describe).
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    List<String> skus;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Builds with the type or SKU list unset, unlike Play Billing, whose build throws then.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
