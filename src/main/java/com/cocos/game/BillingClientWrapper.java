/*
 * Wraps the Play Billing client. The constructor builds one BillingClient whose purchase updates
 * go to purchasesUpdatedListener, and each query, flow launch, consume and acknowledge first goes
 * through onConnected, which opens a connection and runs the step only after setup reports OK. The
 * caller supplies a product catalogue with setInternalProductsList; it decides which product group
 * is queried and whether a bought item is consumed or acknowledged. The caller also supplies a
 * PurchaseListener with setOnPurchaseListener, which must be set before any purchase update
 * arrives. Results come back asynchronously through the small listener interfaces, with failures
 * wrapped in BillingError.
 */
package com.cocos.game;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingClientWrapper {

    /**
     * A catalogue entry. CONSUMABLE items are consumed after purchase and all other types are
     * acknowledged; SUBSCRIPTION entries go into the "subs" query group.
     */
    static class ProductEntry {
        enum ProductType {
            CONSUMABLE,
            NONCONSUMABLE,
            SUBSCRIPTION
        }

        public String productId;
        public ProductType productType;

        public ProductEntry (String productId, ProductType productType) {
            this.productId = productId;
            this.productType = productType;
        }
    }

    interface ProductDetailsListener {
      void onProductsLoaded(List<ProductDetails> list);
      void onProductsError(BillingError error);
   }

    interface PurchaseHistoryListener {
        void onHistoryLoaded(List<PurchaseHistoryRecord> list);
        void onHistoryError(BillingError error);
    }

    interface PurchasesQueryListener {
        void onPurchasesLoaded(List<Purchase> purchases);
        void onPurchasesError(BillingError error);
    }

    /**
     * A deferred step that BillingConnectionListener runs once a connection succeeds.
     */
    interface ConnectedCallback {
        void execute();
    }

    interface PurchaseListener {
        void onPurchaseCompleted(Purchase e);
        void onPurchaseFailed(BillingError error);
        void onPurchaseCancelled();
        void onPurchasePending(Purchase purchase);
    }

    /**
     * Carries a Billing response code and debug text; this class itself uses -1 when no product
     * list has been set.
     */
    class BillingError {
      public BillingError(int code, String error) {
         responseCode = code;
         debugMessage = error;
      }

      public int responseCode;
      public String debugMessage;
    }

    AppActivity activity = null;
    BillingClient billingClient = null;

    /**
     * Called without a null check from purchasesUpdatedListener and processPurchase, so it must be
     * set before purchases flow.
     */
    private PurchaseListener onPurchaseListener = null;
    private List<ProductEntry> internalProducts = null;
    /**
     * True from the moment a consume or acknowledge is requested until its response arrives;
     * processPurchase ignores purchased items while it is set.
     */
    private boolean purchaseInProcess = false;

    public BillingClientWrapper(AppActivity activity) {
        this.activity = activity;
        // The purchasesUpdatedListener field is initialized before this constructor body runs, as
        // all instance field initializers are, so the builder receives a non-null listener.
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this.purchasesUpdatedListener)
                .build();
    }

    public void queryProducts(ProductDetailsListener complete) {
        // Without a catalogue nothing is queried, and the listener gets error -1 at once.
        if (this.internalProducts == null) {
            complete.onProductsError(new BillingError(-1, "InternalProduct list not seted"));
            return;
       }

      List<QueryProductDetailsParams.Product> inapps = new ArrayList<>();
      List<QueryProductDetailsParams.Product> subs = new ArrayList<>();

       // Entries with no type are skipped; consumable and non-consumable entries go into the
       // "inapp" group and subscriptions into the "subs" group.
       for (var p : this.internalProducts) {
           if (p.productType == null) {
               continue;
           }
           switch (p.productType) {
               case CONSUMABLE, NONCONSUMABLE -> {
                   inapps.add(QueryProductDetailsParams.Product.newBuilder()
                             .setProductId(p.productId)
                             .setProductType("inapp")
                             .build()
                   );
               }
               case SUBSCRIPTION -> {
                 subs.add(QueryProductDetailsParams.Product.newBuilder()
                           .setProductId(p.productId)
                           .setProductType("subs")
                           .build()
                 );
               }
          }
       }

        // Waits for a connection before querying; any response other than OK becomes a
        // BillingError, and otherwise the details list is passed on as it is.
        queryProductList(inapps, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                complete.onProductsError(new BillingError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                return;
            }

            complete.onProductsLoaded(list);
        });
    }

    /**
     * Builds the flow params for the single product up front, then launches the flow on the UI
     * thread once connected; its outcome arrives later through purchasesUpdatedListener, not from
     * this method.
     */
    public void purchase(ProductDetails product) {
        BillingFlowParams.ProductDetailsParams productDetails = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .build();

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(productDetails))
                .build();

        onConnected(() -> this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClient.launchBillingFlow(activity, flowParams);
            }
        }));
    }

    public void querySyncedActivePurchases(PurchasesQueryListener complete) {
        // The history query runs first and its records are not used: only its success lets the
        // active-purchases query run, and a history error ends the chain with that error.
        queryPurchasesHistory(new PurchaseHistoryListener() {
            @Override
            public void onHistoryLoaded(List<PurchaseHistoryRecord> list) {
                queryActivePurchases(complete);
            }

            @Override
            public void onHistoryError(BillingError error) {
                complete.onPurchasesError(error);
            }
        });
    }

    public void queryActivePurchases(PurchasesQueryListener complete) {

        // Only "inapp" purchases are queried; any non-OK code becomes a BillingError.
        queryActivePurchasesForType(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> {
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    complete.onPurchasesError(new BillingError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    return;
                }
                complete.onPurchasesLoaded(purchases);
        });
    }

    private void queryPurchasesHistory(PurchaseHistoryListener listener) {

        queryPurchasesHistoryForType(QueryPurchaseHistoryParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                listener.onHistoryError(new BillingError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                return;
            }

            AppActivity.log("QueryPurchaseHistory OK");

            listener.onHistoryLoaded(purchases);
        });
    }

    public void processPurchase(Purchase purchase) {
        // Only PURCHASED items are handled; every other state returns without a callback.
        int state = purchase.getPurchaseState();
        if(state == Purchase.PurchaseState.PURCHASED) {
            // While an earlier consume or acknowledge is still waiting, this purchase is dropped
            // rather than queued, and it is handled only if processPurchase is called for it
            // again.
            if (purchaseInProcess)
                return;

            if (needToConsume(purchase)) {
                // Completion is reported before the consume request is sent, so the listener hears
                // of it whatever the consume result turns out to be.
                this.onPurchaseListener.onPurchaseCompleted(purchase);

                consumePurchase(purchase);
            } else {
                boolean isAcknowledged = purchase.isAcknowledged();
                // A purchase already marked as acknowledged gets no callback and no second
                // acknowledge.
                if(!isAcknowledged) {
                    this.onPurchaseListener.onPurchaseCompleted(purchase);

                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    public boolean isProcessed(Purchase purchase) {
        int state = purchase.getPurchaseState();
        // True for a PURCHASED item that is either not consumable or already acknowledged; for
        // example, a non-consumable counts as processed even before acknowledgement, while a
        // consumable counts only once acknowledged.
        return state == Purchase.PurchaseState.PURCHASED && (!needToConsume(purchase) || purchase.isAcknowledged());
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Pending purchases go only to onPurchasePending. An OK result with a null list does
            // not match this branch and falls through to onPurchaseFailed carrying the OK code.
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        BillingClientWrapper.this.onPurchaseListener.onPurchasePending(purchase);
                    } else {
                        processPurchase(purchase);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                BillingClientWrapper.this.onPurchaseListener.onPurchaseCancelled();
            } else {
                BillingClientWrapper.this.onPurchaseListener.onPurchaseFailed(new BillingError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        }
    };

    private void acknowledgePurchase(Purchase purchase) {
        // Set before the connection is requested, so processPurchase calls in the meantime are
        // skipped; the response clears it whatever its result.
        purchaseInProcess = true;
        onConnected(() -> BillingClientWrapper.this.billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    purchaseInProcess = false;
                        // The result is not reported further
                    }
                }
        ));
    }

    private void consumePurchase(Purchase purchase) {
        // Same guard as acknowledgePurchase: raised at once and lowered in the consume response.
        purchaseInProcess = true;
        onConnected(() -> BillingClientWrapper.this.billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                      purchaseInProcess = false;
                        // The result is not reported further
                    }
                }
        ));
    }

    private boolean needToConsume(Purchase purchase) {
        // Only the first product id of the purchase decides. An empty list, or an id missing from
        // the catalogue (type null), means acknowledge instead of consume.
        return !purchase.getProducts().isEmpty() && getTypeOfProduct(purchase.getProducts().get(0)) ==
               ProductEntry.ProductType.CONSUMABLE;
    }

    private ProductEntry.ProductType getTypeOfProduct(String id) {
        // Returns null when there is no catalogue or the id is unknown; if ids repeat, the first
        // matching entry wins.
        if(this.internalProducts == null){
            return null;
        }

        for (var p : this.internalProducts) {
            if (Objects.equals(p.productId, id)) {
                return p.productType;
            }
        }

        return null;
    }

    // Low levels Google Billing API wrappers
    final void onConnected(ConnectedCallback callback) {
        // Each call starts a new connection attempt with its own listener. The callback runs only
        // after a successful setup, and a failed setup may retry it after a delay through
        // ReconnectTask.
        this.billingClient.startConnection(new BillingConnectionListener(this, callback));
    }

    private void queryProductList(List<QueryProductDetailsParams.Product> products, ProductDetailsResponseListener listener) {
        onConnected(() -> billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener));
    }

    private void queryActivePurchasesForType(QueryPurchasesParams params, PurchasesResponseListener listener) {
        onConnected(() -> BillingClientWrapper.this.billingClient.queryPurchasesAsync(params, listener));
    }

    private void queryPurchasesHistoryForType(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        onConnected(() -> billingClient.queryPurchaseHistoryAsync(params, listener));
    }

    // Setters
    public void setInternalProductsList(List<ProductEntry> products) {
        // Keeps the caller's list by reference, so later changes to that list affect type lookups
        // and queries.
        this.internalProducts = products;
    }

    public void setOnPurchaseListener(PurchaseListener listener) {
        this.onPurchaseListener = listener;
    }
}
