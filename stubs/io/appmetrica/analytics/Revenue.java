// Stand-in for AppMetrica's Revenue: a purchase's price in micros, currency and product id.
package io.appmetrica.analytics;

import java.util.Currency;

public final class Revenue {
    private final String fields;

    private Revenue(String fields) { this.fields = fields; }
    public static Builder newBuilder(long micros, Currency currency) { return new Builder("micros=" + micros + " currency=" + currency); }
    @Override public String toString() { return fields; }

    /**
     * Only a product id can be added; the real builder also takes quantity and receipt.
     */
    public static final class Builder {
        private String fields;

        private Builder(String fields) { this.fields = fields; }
        public Builder withProductID(String productId) { fields += " product=" + productId; return this; }
        public Revenue build() { return new Revenue(fields); }
    }
}
