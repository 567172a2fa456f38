/*
 * Connects script-side purchase requests to a Google Play billing wrapper and reports every
 * outcome back to script as named events. Script events registered in init call requestProducts,
 * purchase, requestActivePurchases or restoreCompletedTransactions, which forward to the wrapper
 * with one of three listener objects. The product listener caches the loaded ProductDetails in
 * marketProducts, which purchase and purchase analytics later search by id. The listeners turn
 * billing results into JSON or plain-string payloads, and executeInCocos moves each dispatch onto
 * the game thread. State lives on one lazily created instance, and init must run before any
 * request reaches the wrapper.
 */
package com.cocos.game;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAP {
  private static AppActivity activity;
  private BillingClientWrapper billingClientWrapper = null;
  /**
   * Holds the result of the last successful product query and replaces it on each new one; it
   * stays null until the first one.
   */
  private List<ProductDetails> marketProducts = null;
  /**
   * Set only by the script's IAP:onCocosInitComplete event; until then onResume skips its purchase
   * query.
   */
  private boolean cocosListenersInited = false;

  // Cocos events
  private static final String cocosOnProductsRequestSuccess = "IAP:productsResponse";
  private static final String cocosOnProductsRequestFails = "IAP:requestProductsFail";

  private static final String cocosOnPurchaseSuccess = "IAP:transactionPurchased";
  private static final String cocosOnPurchaseFails = "IAP:transactionFailed";
  private static final String cocosOnPurchaseDeffered = "IAP:transactionDeferred";
  private static final String cocosOnPurchaseCanceled = "IAP:transactionCancelled";
  private static final String cocosOnPurchasesRequestSuccess = "IAP:transactionRestored";
  private static final String cocosOnPendingPurchasesRequested = "IAP:pendingPurchasesRequested";

  /**
   * Logs the event to Crashlytics first, then posts the dispatch through runOnGameThread so the
   * script receives it on the game thread rather than on the caller's thread.
   */
  private void executeInCocos(final String eventName, final String data) {
    if (eventName == "") {
      return;
    }

    Analytics.getInstance().logCrashlytics("IAP try to dispatchEventToScript " + eventName + " with params " + data);

    CocosHelper.runOnGameThread(new Runnable() {
      public void run() {
        JsbBridgeWrapper.getInstance().dispatchEventToScript(eventName, data);
      }
    });
  }

  /**
   * Lazily creates the shared instance on first use; the public request methods also reach fields
   * through it rather than through this.
   */
  public static IAP getInstance() {
    if (instance == null) {
      instance = new IAP();
    }

    return instance;
  }

  /**
   * Linear search of the cached products by id, returning null when none matches. It loops over
   * marketProducts directly, so products must have loaded first.
   */
  private ProductDetails getProductDetails(String bundleId) {
    for (ProductDetails product:marketProducts) {
      if (bundleId.equals(product.getProductId())) {
        return product;
      }
    }

    return null;
  }

  private void setCocosListeners() {
    JsbBridgeWrapper wrapper = JsbBridgeWrapper.getInstance();

    // The param is passed on as the JSON text that requestProducts parses.
    wrapper.addScriptEventListener("IAP:requestProducts", param -> {
      requestProducts(param);
    });

    wrapper.addScriptEventListener("IAP:requestActivePurchases", param -> {
      requestActivePurchases();
    });

    wrapper.addScriptEventListener("IAP:restoreCompletedTransactions", param -> {
      restoreCompletedTransactions();
    });

    wrapper.addScriptEventListener("IAP:purchase", param -> {
      purchase(param);
    });

    wrapper.addScriptEventListener("IAP:onCocosInitComplete", param -> {
      cocosListenersInited = true;
    });
  }

  /**
   * The wrapper is built and given the purchase listener before the script listeners are
   * registered, so a script request never finds billingClientWrapper still null.
   */
  public void init(AppActivity act) {
    activity = act;

    billingClientWrapper = new BillingClientWrapper(activity);
    billingClientWrapper.setOnPurchaseListener(purchasesListener);

    setCocosListeners();
  }

  /**
   * Does nothing before init or before the script has signalled readiness; otherwise it re-checks
   * owned purchases on each resume.
   */
  public void onResume() {
    if (billingClientWrapper == null) {
      return;
    }
    if (cocosListenersInited == true) {
      billingClientWrapper.queryActivePurchases(activePurchasesListener);
    }
  }

  private BillingClientWrapper.ProductDetailsListener productsListener = new BillingClientWrapper.ProductDetailsListener() {
    @Override
    public void onProductsLoaded(List<ProductDetails> products) {
      AppActivity.log("QueryProducts Success");
      marketProducts = products;

      JSONArray array = new JSONArray();

      try {
        for (ProductDetails prod: products) {
          JSONObject obj = new JSONObject();
          // Play reports prices in micros, so 1990000 becomes 1.99 in the currency given by
          // currencyCode.
          double price_value = prod.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0;

          obj.put("id", prod.getProductId());
          obj.put("title", prod.getTitle());
          obj.put("description", prod.getDescription());
          obj.put("price", prod.getOneTimePurchaseOfferDetails().getFormattedPrice());
          obj.put("priceValue", price_value);
          obj.put("currencyCode", prod.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());

          array.put(obj);
        }

        // The whole list goes out as one JSON array string; if any object fails to build, none of
        // it is sent and the failure event is sent instead.
        executeInCocos(cocosOnProductsRequestSuccess, array.toString());
      }
      catch (JSONException excp) {
        executeInCocos(cocosOnProductsRequestFails, "Json create error");

        AppActivity.log("Json create error " + excp.getMessage());
      }
    }

    @Override
    public void onProductsError(BillingClientWrapper.BillingError errorInfo) {
      AppActivity.log("QueryProducts Failure" + errorInfo.debugMessage);
      executeInCocos(cocosOnProductsRequestFails, "QueryProducts Failure" + errorInfo.debugMessage);
    }
  };

  private BillingClientWrapper.PurchasesQueryListener activePurchasesListener = new BillingClientWrapper.PurchasesQueryListener() {
    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
      AppActivity.log("QueryActivePurchases Success");

      List<String> activePurchases = new ArrayList<String>();
      List<String> pendingTokens = new ArrayList<String>();

      // Each purchase lands in exactly one bucket: already processed purchases add all their
      // product ids, pending ones add their order id, and any other state is handed to
      // processPurchase without being reported here.
      if (purchases.isEmpty() == false) {
        for(Purchase purchase:purchases) {
          if (billingClientWrapper.isProcessed(purchase) == true) {
            activePurchases.addAll(purchase.getProducts());
          }
          else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            pendingTokens.add(purchase.getOrderId());
          }
          else {
            billingClientWrapper.processPurchase(purchase);
          }
        }
      }

      // Events go out only after classification: first one restored event per product id, then one
      // pending event per order id.
      for(String bundle:activePurchases) {
        executeInCocos(cocosOnPurchasesRequestSuccess, bundle);
      }

      for(String orderId:pendingTokens) {
        executeInCocos(cocosOnPendingPurchasesRequested, orderId);
      }
    }

    @Override
    public void onPurchasesError(BillingClientWrapper.BillingError errorInfo) {
      // A failed query is only logged; script gets no event.
      AppActivity.log("QueryActivePurchases Failure" + errorInfo.debugMessage);
    }
  };

  private BillingClientWrapper.PurchaseListener purchasesListener = new BillingClientWrapper.PurchaseListener() {
    @Override
    public void onPurchaseCompleted(Purchase purchase)
    {
      AppActivity.log("Purchase Success");

      try {
        // Sends one success event per product in the purchase, each as {"orderId", "bundleId"}. A
        // JSONException stops the remaining events and also skips the analytics call.
        for(String bundle:purchase.getProducts()) {
          JSONObject obj = new JSONObject();
          obj.put("orderId", purchase.getOrderId());
          obj.put("bundleId", bundle);

          executeInCocos(cocosOnPurchaseSuccess, obj.toString());
        }

        logSuccessfulPurchase(purchase);
      }
      catch (JSONException excp) {
        AppActivity.log("Json create error " + excp.getMessage());
      }
    }

    @Override
    public void onPurchaseFailed(BillingClientWrapper.BillingError errorInfo)
    {
      AppActivity.log("Purchase fails " + Integer.toString(errorInfo.responseCode));
      // The response code appears only in the log; script receives an empty payload.
      executeInCocos(cocosOnPurchaseFails, "");
    }

    @Override
    public void onPurchaseCancelled()
    {
      AppActivity.log("Purchase canceled");
      executeInCocos(cocosOnPurchaseCanceled, "");
    }

    @Override
    public void onPurchasePending(Purchase purchase)
    {
      AppActivity.log("Purchase deffered");

      // Unlike the success event, the deferred event carries the bare product id, one event per
      // product.
      for (String bundle:purchase.getProducts()) {
        executeInCocos(cocosOnPurchaseDeffered, bundle);
      }
    }
  };

  /**
   * An id missing from the cached products starts nothing and sends no event to script.
   */
  public void purchase(String bundleId) {
    ProductDetails prod_details = getInstance().getProductDetails(bundleId);

    if (prod_details != null) {
      getInstance().billingClientWrapper.purchase(prod_details);
    }
  }

  public void requestActivePurchases() {
    getInstance().billingClientWrapper.queryActivePurchases(getInstance().activePurchasesListener);
  }

  /**
   * Expects a JSON array of objects with string fields bundleId and type, where type must be the
   * exact name of a ProductType constant. A JSON parse error is only logged and no event reaches
   * script.
   */
  public void requestProducts(String json) {
    try {
      List<BillingClientWrapper.ProductEntry> products = new ArrayList<BillingClientWrapper.ProductEntry>();
      JSONArray bundles = new JSONArray(json);

      for(int i = 0; i < bundles.length(); ++i) {
        JSONObject bundleObj = bundles.getJSONObject(i);

        String bundle = bundleObj.getString("bundleId");
        String type_str = bundleObj.getString("type");

        products.add(new BillingClientWrapper.ProductEntry(bundle, BillingClientWrapper.ProductEntry.ProductType.valueOf(type_str)));
      }

      // The product list is set on the wrapper before the query so that the query runs against it.
      getInstance().billingClientWrapper.setInternalProductsList(products);
      getInstance().billingClientWrapper.queryProducts(getInstance().productsListener);
    }
    catch (JSONException excp) {
      AppActivity.log("Json parse error " + excp.getMessage());
    }
  }

  public void restoreCompletedTransactions() {
    // Uses the synced query but the same listener, so restored results reach script through the
    // same restored and pending events.
    getInstance().billingClientWrapper.querySyncedActivePurchases(getInstance().activePurchasesListener);
  }

  private void logSuccessfulPurchase(Purchase purchase) {
    for (String bundle:purchase.getProducts()) {
      ProductDetails prod_details = getProductDetails(bundle);

      if (prod_details != null) {
        // Products absent from the cache are skipped, so their purchases are not reported to
        // Singular.
        double price_value = prod_details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0;

        Analytics.logSingularPurchaseEvent(prod_details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), price_value, purchase);
      }
    }
  }

  private static IAP instance;
}
