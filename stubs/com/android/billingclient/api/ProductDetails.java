// Stand-in for Play Billing's ProductDetails: an in-app product read from one object of the
// catalog file (id, title, description, priceMicros, currency, formattedPrice).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    private final String id, title, description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(JSONObject o) throws JSONException {
        id = o.getString("id");
        title = o.getString("title");
        description = o.getString("description");
        offer = new OneTimePurchaseOfferDetails(o.getLong("priceMicros"), o.getString("currency"),
                o.getString("formattedPrice"));
    }

    public String getProductId() { return id; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    /**
     * Every product here has a one-time offer, so this is never null. Play Billing gives null for
     * subscription products.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    public static class OneTimePurchaseOfferDetails {
        private final long priceMicros;
        private final String currency, formattedPrice;

        OneTimePurchaseOfferDetails(long priceMicros, String currency, String formattedPrice) {
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() { return priceMicros; }

        public String getPriceCurrencyCode() { return currency; }

        public String getFormattedPrice() { return formattedPrice; }
    }
}
