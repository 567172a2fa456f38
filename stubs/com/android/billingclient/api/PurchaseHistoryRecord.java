// Stand-in for Play Billing's PurchaseHistoryRecord: the latest purchase made of a product, kept
// after it is consumed.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String productId;

    PurchaseHistoryRecord(String productId) { this.productId = productId; }
}
