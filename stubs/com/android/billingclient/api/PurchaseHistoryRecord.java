// Stand-in for Play Billing's PurchaseHistoryRecord: the latest purchase made of a product, kept
// after it is consumed. getProducts is for the host side (a test) to read the history.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final String productId;

    PurchaseHistoryRecord(String productId) { this.productId = productId; }

    public List<String> getProducts() { return List.of(productId); }
}
