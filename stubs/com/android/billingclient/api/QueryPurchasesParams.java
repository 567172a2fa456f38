// Stand-in for Play Billing's QueryPurchasesParams: the product type ("inapp" or "subs") to query.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String type;

    private QueryPurchasesParams(String type) { this.type = type; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String type;

        public Builder setProductType(String type) { this.type = type; return this; }

        public QueryPurchasesParams build() { return new QueryPurchasesParams(type); }
    }
}
