// Stand-in for Play Billing's QueryPurchaseHistoryParams: the product type ("inapp" or "subs") to query.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    final String type;

    private QueryPurchaseHistoryParams(String type) { this.type = type; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String type;

        public Builder setProductType(String type) { this.type = type; return this; }

        public QueryPurchaseHistoryParams build() { return new QueryPurchaseHistoryParams(type); }
    }
}
