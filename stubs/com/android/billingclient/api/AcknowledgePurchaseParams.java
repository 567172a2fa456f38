// Stand-in for Play Billing's AcknowledgePurchaseParams: the purchase token to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String token;

    private AcknowledgePurchaseParams(String token) { this.token = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String token) { this.token = token; return this; }

        /**
         * A missing token stays null; Play Billing's build throws.
         */
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(token); }
    }
}
