// Stand-in for Play Billing's Purchase: one purchase of one product, as the stand-in's store
// keeps it (a snapshot: acknowledging stores a new one, seen by later queries).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    private final String productId, orderId, token;
    private final int state;
    private final boolean acknowledged;

    Purchase(String productId, int state, String orderId, String token, boolean acknowledged) {
        this.productId = productId;
        this.state = state;
        this.orderId = orderId;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    Purchase acknowledge() { return new Purchase(productId, state, orderId, token, true); }

    public List<String> getProducts() { return List.of(productId); }

    public int getPurchaseState() { return state; }

    public String getOrderId() { return orderId; }

    public String getPurchaseToken() { return token; }

    public boolean isAcknowledged() { return acknowledged; }
}
