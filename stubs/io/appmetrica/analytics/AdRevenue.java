// Stand-in for AppMetrica's AdRevenue: an ad's revenue and its fields, as its report logs them.
package io.appmetrica.analytics;

import java.util.Currency;

/**
 * Keeps only the logged text, not the revenue and fields as values the way the real AdRevenue
 * does.
 */
public final class AdRevenue {
    private final String fields;

    private AdRevenue(String fields) { this.fields = fields; }
    public static Builder newBuilder(double revenue, Currency currency) { return new Builder("amount=" + revenue + " currency=" + currency); }
    @Override public String toString() { return fields; }

    public static final class Builder {
        private final StringBuilder fields;

        private Builder(String fields) { this.fields = new StringBuilder(fields); }
        private Builder with(String name, Object value) { fields.append(' ').append(name).append('=').append(value); return this; }
        public Builder withAdNetwork(String network) { return with("network", network); }
        public Builder withAdPlacementName(String placement) { return with("placement", placement); }
        public Builder withAdType(AdType type) { return with("type", type); }
        public Builder withAdUnitName(String unit) { return with("unit", unit); }
        public AdRevenue build() { return new AdRevenue(fields.toString()); }
    }
}
