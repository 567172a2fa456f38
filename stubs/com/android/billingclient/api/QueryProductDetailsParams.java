// Stand-in for Play Billing's QueryProductDetailsParams: the products (id and type) to look up.
package com.android.billingclient.api;

import java.util.List;

/**
 * The builders accept an empty list and products with no id or type, where the Play Billing
 * builders throw from build.
 */
public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> products = List.of();

        public Builder setProductList(List<Product> products) { this.products = products; return this; }

        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(products); }
    }

    public static class Product {
        final String id, type;

        private Product(String id, String type) { this.id = id; this.type = type; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String id, type;

            public Builder setProductId(String id) { this.id = id; return this; }

            public Builder setProductType(String type) { this.type = type; return this; }

            public Product build() { return new Product(id, type); }
        }
    }
}
