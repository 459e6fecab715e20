// Stand-in for Google Play Billing: purchase flow parameters; not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String obfuscatedAccountId;

    private BillingFlowParams(List<ProductDetailsParams> list, String accountId) {
        productDetailsParamsList = list;
        obfuscatedAccountId = accountId;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> list = new ArrayList<>();
        private String accountId;

        private Builder() {}

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.list = new ArrayList<>(list);
            return this;
        }
        public Builder setObfuscatedAccountId(String accountId) { this.accountId = accountId; return this; }
        /**
         * Builds even with an empty product list, where Google Play Billing's build() throws
         * IllegalArgumentException.
         */
        public BillingFlowParams build() { return new BillingFlowParams(list, accountId); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {}

            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }

            public ProductDetailsParams build() {
                if (productDetails == null) throw new IllegalArgumentException("ProductDetails is required");
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
