// Stand-in for Play Billing's BillingFlowParams: the products a billing flow offers.
package com.android.billingclient.api;

import java.util.List;

/**
 * The builders accept an empty product list or a null product, where the Play Billing builders
 * throw from build.
 */
public class BillingFlowParams {
    final List<ProductDetailsParams> products;

    private BillingFlowParams(List<ProductDetailsParams> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> products = List.of();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            this.products = products;
            return this;
        }

        public BillingFlowParams build() { return new BillingFlowParams(products); }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) { this.details = details; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) { this.details = details; return this; }

            public ProductDetailsParams build() { return new ProductDetailsParams(details); }
        }
    }
}
