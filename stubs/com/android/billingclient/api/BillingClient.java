// Stand-in for Play Billing's BillingClient: connects at once, answers product queries from the
// catalog file the system property billing.catalog names, and answers each billing flow unpaid
// unless a test marked the product (markNextPurchase). Answers come later on the main looper.
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0, USER_CANCELED = 1, DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
    }

    private static final String TAG = "Billing";
    private static final Random RANDOM = new Random();
    /** The account's purchases, one store per install (application context). */
    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private static class Store {
        final Map<String, Integer> marks = new HashMap<>();
        final List<Purchase> owned = new ArrayList<>();
        final Map<String, PurchaseHistoryRecord> history = new LinkedHashMap<>();
    }

    private final Store store;
    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = store(context);
        this.listener = listener;
    }

    private static synchronized Store store(Context context) {
        return STORES.computeIfAbsent(context.getApplicationContext(), c -> new Store());
    }

    /** Host side (a test): the next flow for productId is paid and makes a purchase in purchaseState. */
    public static void markNextPurchase(Context context, String productId, int purchaseState) {
        store(context).marks.put(productId, purchaseState);
        Log.i(TAG, "mark " + productId + " state " + purchaseState);
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        /**
         * Does nothing here; Play Billing's build() rejects a client without pending purchases
         * enabled.
         */
        public Builder enablePendingPurchases() { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        /**
         * Builds even with no listener, which Play Billing's build() rejects.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK on the next loop; Play Billing can report failures.
        if (state != ConnectionState.CONNECTED) state = ConnectionState.CONNECTING;
        later(() -> {
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public int getConnectionState() { return state; }

    /**
     * Always returns OK and shows no purchase screen; the outcome depends only on ownership and
     * marks.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.products.get(0).details.getProductId();
        later(() -> {
            boolean owned = find(id, null) >= 0;
            Integer mark = owned ? null : store.marks.remove(id);
            if (mark == null) {
                Log.i(TAG, "flow " + id + (owned ? ": already owned" : ": unpaid, canceled"));
                listener.onPurchasesUpdated(owned ? result(ITEM_ALREADY_OWNED, "Item already owned")
                        : result(USER_CANCELED, "User canceled"), null);
                return;
            }
            String order = String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000));
            Purchase p = new Purchase(id, mark, order, UUID.randomUUID().toString(), false);
            store.owned.add(p);
            store.history.put(id, new PurchaseHistoryRecord(id));
            Log.i(TAG, "purchase " + id + " state " + mark + " order " + order + " token " + p.getPurchaseToken());
            listener.onPurchasesUpdated(result(OK, ""), List.of(p));
        });
        return result(OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        later(() -> {
            List<ProductDetails> found = new ArrayList<>();
            BillingResult r = result(OK, "");
            String path = System.getProperty("billing.catalog");
            try {
                if (path == null) throw new IOException("billing.catalog is not set");
                JSONArray catalog = new JSONArray(Files.readString(Path.of(path)));
                for (QueryProductDetailsParams.Product p : params.products) {
                    for (int i = 0; i < catalog.length() && "inapp".equals(p.type); i++) {
                        if (p.id.equals(catalog.getJSONObject(i).getString("id"))) {
                            found.add(new ProductDetails(catalog.getJSONObject(i)));
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                r = result(ERROR, "No product catalog: " + e);
            }
            if (params.products.isEmpty()) r = result(DEVELOPER_ERROR, "Product list is empty");
            Log.i(TAG, "products " + found.size() + " of " + params.products.size() + ": "
                    + r.getResponseCode() + " " + r.getDebugMessage());
            l.onProductDetailsResponse(r, found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        later(() -> l.onQueryPurchasesResponse(result(OK, ""), inapp(params.type, store.owned)));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        later(() -> l.onPurchaseHistoryResponse(result(OK, ""), inapp(params.type, store.history.values())));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        later(() -> {
            int i = find(null, params.token);
            if (i >= 0) store.owned.set(i, store.owned.get(i).acknowledge());
            l.onAcknowledgePurchaseResponse(logged("acknowledge", params.token, i));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        later(() -> {
            int i = find(null, params.token);
            if (i >= 0) store.owned.remove(i);
            l.onConsumeResponse(logged("consume", params.token, i), params.token);
        });
    }

    /** Index in the store of the purchase of productId, or with token; -1 when none. */
    private int find(String productId, String token) {
        for (int i = 0; i < store.owned.size(); i++) {
            Purchase p = store.owned.get(i);
            if (p.getProducts().get(0).equals(productId) || p.getPurchaseToken().equals(token)) return i;
        }
        return -1;
    }

    private static BillingResult logged(String action, String token, int index) {
        Log.i(TAG, action + " " + token + (index >= 0 ? ": OK" : ": not owned"));
        return index >= 0 ? result(OK, "") : result(ITEM_NOT_OWNED, "Item not owned");
    }

    /** The store holds in-app products only: a query of another type finds nothing. */
    private static <T> List<T> inapp(String type, Collection<T> items) {
        // A subscription query finds nothing here, unlike Play Billing.
        return "inapp".equals(type) ? new ArrayList<>(items) : new ArrayList<>();
    }

    private static BillingResult result(int code, String message) { return new BillingResult(code, message); }

    private static void later(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
}
