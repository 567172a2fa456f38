/*
 * Drives in-app purchases the way the script does: each test launches the app through TestApp,
 * sends IAP events over the bridge and reads back log tags, "Cocos" for what reached the script,
 * "Billing" for the stub store's own lines, "Attribution" for revenue reports and "SCAVENGER" for
 * the app's steps. The stub BillingClient reads its catalog from the file the billing.catalog
 * property names, and it answers a billing flow unpaid unless mark() flagged the product first. So
 * a test writes the catalog, launches, requests products, marks, then purchases. Logs are cleared
 * between steps so each assertion sees only what its own event caused.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cocos.lib.JsbBridgeWrapper;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * Four requested products: gems is not in the catalog, and vip, a subscription, is expected to
     * be missing from the answer because the stub store matches only products queried as in-app.
     */
    private static final String PRODUCTS = "[{\"bundleId\":\"gold\",\"type\":\"CONSUMABLE\"},"
            + "{\"bundleId\":\"noads\",\"type\":\"NONCONSUMABLE\"},{\"bundleId\":\"vip\",\"type\":\"SUBSCRIPTION\"},"
            + "{\"bundleId\":\"gems\",\"type\":\"CONSUMABLE\"}]";

    /**
     * Holds catalog.json; the rule deletes it after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by launchWithProducts; mark() reads it, so a test that marks must launch that way
     * first.
     */
    private ActivityController<AppActivity> app;

    @After
    public void clearCatalog() {
        // System properties outlive the test in the same JVM, and the stub reads this one on every
        // product query, so it is cleared to keep one test's catalog from reaching the next.
        System.clearProperty("billing.catalog");
    }

    /** The store sells gold, noads and vip; gems is not in it. */
    private void catalog() throws Exception {
        File file = folder.newFile("catalog.json");
        // Prices are in micros: 1990000 becomes the priceValue 1.99 and the "revenue USD 1.99"
        // line the tests expect.
        Files.writeString(file.toPath(), "[" + item("gold", "Gold", 1990000, "$1.99") + ","
                + item("noads", "No ads", 4990000, "$4.99") + "," + item("vip", "VIP", 990000, "$0.99") + "]");
        System.setProperty("billing.catalog", file.getPath());
    }

    private static String item(String id, String title, long micros, String price) {
        // The description is the title plus " pack", which is where "Gold pack" in the expected
        // productsResponse comes from.
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"" + title + " pack\","
                + "\"priceMicros\":" + micros + ",\"currency\":\"USD\",\"formattedPrice\":\"" + price + "\"}";
    }

    /** Launches with the catalog and the products requested, then forgets the logs so far. */
    private void launchWithProducts() throws Exception {
        // The catalog must be in place before products are requested, since the store answers that
        // request from it; clearing the log afterwards keeps the productsResponse out of each
        // test's script().
        catalog();
        app = TestApp.launch();
        TestApp.send("IAP:requestProducts", PRODUCTS);
        ShadowLog.clear();
    }

    private void mark(String id, int state) {
        // The stub removes a mark when the next flow for that id runs, so every paid purchase
        // needs its own mark.
        BillingClient.markNextPurchase(app.get(), id, state);
    }

    /** The store's log lines starting with the prefix. */
    private static List<String> billing(String prefix) {
        return TestApp.log("Billing").stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
    }

    /** The token of the purchase of id, from the store's "purchase <id> state s order o token t" line. */
    private static String token(String id) {
        // get(0) throws when no purchase line for id has been logged since the last
        // ShadowLog.clear, so call it after the purchase and before clearing; for a line ending
        // "token abc" the text after the last space, abc, is returned.
        String line = billing("purchase " + id + " ").get(0);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private static String order(String id) {
        String line = billing("purchase " + id + " ").get(0);
        // Takes the word after " order ": "purchase gold state s order GPA.1-2-3-4 token t" gives
        // GPA.1-2-3-4.
        return line.split(" order ")[1].split(" ")[0];
    }

    @Test
    public void requestProductsAnswersTheInAppProductsOfTheCatalog() throws Exception {
        catalog();
        TestApp.launch();

        // Unparseable JSON sends nothing to the script and only logs a parse error.
        TestApp.send("IAP:requestProducts", "not json");
        assertEquals(List.of(), TestApp.script());
        assertTrue(TestApp.log("SCAVENGER").stream().anyMatch(l -> l.startsWith("Json parse error")));

        TestApp.send("IAP:requestProducts", PRODUCTS);
        // vip is a subscription and gems is not in the catalog.
        assertEquals(List.of("event IAP:productsResponse [{\"id\":\"gold\",\"title\":\"Gold\",\"description\":\"Gold pack\","
                + "\"price\":\"$1.99\",\"priceValue\":1.99,\"currencyCode\":\"USD\"},{\"id\":\"noads\",\"title\":\"No ads\","
                + "\"description\":\"No ads pack\",\"price\":\"$4.99\",\"priceValue\":4.99,\"currencyCode\":\"USD\"}]"),
                TestApp.script());
    }

    @Test
    public void purchaseCancelsUnpaidCompletesPaidAndDefersPending() throws Exception {
        launchWithProducts();

        // No mark, so the stub answers USER_CANCELED and the event carries an empty argument.
        TestApp.send("IAP:purchase", "gold");
        assertEquals(List.of("event IAP:transactionCancelled "), TestApp.script());

        ShadowLog.clear();
        mark("gold", Purchase.PurchaseState.PURCHASED);
        TestApp.send("IAP:purchase", "gold");
        // order() reads the purchase line this flow just logged, which is why the log was cleared
        // before it.
        assertEquals(List.of("event IAP:transactionPurchased {\"orderId\":\"" + order("gold") + "\",\"bundleId\":\"gold\"}"),
                TestApp.script());
        // gold is consumable: it is consumed with the token from the store's line and never
        // acknowledged.
        assertEquals(List.of("consume " + token("gold") + ": OK"), billing("consume"));
        assertEquals(List.of(), billing("acknowledge"));
        // Exactly one revenue report for the paid purchase, priced from the catalog's 1990000
        // micros.
        assertEquals(1, TestApp.log("Attribution").size());
        assertTrue(TestApp.log("Attribution").get(0).startsWith("revenue USD 1.99 purchase="));

        ShadowLog.clear();
        mark("noads", Purchase.PurchaseState.PURCHASED);
        TestApp.send("IAP:purchase", "noads");
        assertEquals(List.of("event IAP:transactionPurchased {\"orderId\":\"" + order("noads") + "\",\"bundleId\":\"noads\"}"),
                TestApp.script());
        // noads is non-consumable, so it is acknowledged and kept rather than consumed.
        assertEquals(List.of("acknowledge " + token("noads") + ": OK"), billing("acknowledge"));
        assertEquals(List.of(), billing("consume"));

        ShadowLog.clear();
        // gold was consumed above, so the store no longer owns it and the PENDING mark applies; a
        // pending purchase is deferred and reports no revenue.
        mark("gold", Purchase.PurchaseState.PENDING);
        TestApp.send("IAP:purchase", "gold");
        assertEquals(List.of("event IAP:transactionDeferred gold"), TestApp.script());
        assertEquals(List.of(), TestApp.log("Attribution"));
    }

    @Test
    public void restoreReportsEachOwnedProductOnceAfterTheHistory() throws Exception {
        launchWithProducts();
        mark("gold", Purchase.PurchaseState.PURCHASED);
        TestApp.send("IAP:purchase", "gold");
        mark("noads", Purchase.PurchaseState.PURCHASED);
        TestApp.send("IAP:purchase", "noads");
        ShadowLog.clear();

        TestApp.send("IAP:restoreCompletedTransactions", "");

        // gold was consumed; noads is owned and already acknowledged.
        assertEquals(List.of("event IAP:transactionRestored noads"), TestApp.script());
        List<String> steps = TestApp.log("SCAVENGER");
        // The purchase history must be queried before the active purchases; the step list is the
        // failure message.
        assertTrue(steps.toString(), steps.indexOf("QueryPurchaseHistory OK") < steps.indexOf("QueryActivePurchases Success"));
        assertEquals(List.of(), billing("acknowledge"));
    }

    @Test
    public void activePurchasesConsumeAnOwnedConsumableAndRestoreANonConsumable() throws Exception {
        launchWithProducts();
        mark("noads", Purchase.PurchaseState.PURCHASED);
        mark("gold", Purchase.PurchaseState.PURCHASED);
        // gold is paid while the acknowledge of noads is in flight, so it is left for the next query.
        JsbBridgeWrapper.getInstance().dispatchEventToNative("IAP:purchase", "noads");
        // Both flows are posted before the main looper runs, so they are answered back to back
        // within one idle().
        JsbBridgeWrapper.getInstance().dispatchEventToNative("IAP:purchase", "gold");
        TestApp.idle();
        assertEquals(List.of(), billing("consume"));
        // The expected lines are built now because order() and token() read the log that the next
        // clear wipes.
        String gold = "event IAP:transactionPurchased {\"orderId\":\"" + order("gold") + "\",\"bundleId\":\"gold\"}";
        String consume = "consume " + token("gold") + ": OK";
        ShadowLog.clear();

        TestApp.send("IAP:requestActivePurchases", "");
        // The active query both delivers the waiting gold purchase and restores noads.
        assertEquals(List.of(gold, "event IAP:transactionRestored noads"), TestApp.script());
        assertEquals(List.of(consume), billing("consume"));
        // noads is not acknowledged a second time.
        assertEquals(List.of(), billing("acknowledge"));
    }

    @Test
    public void pendingPurchaseIsHandedOnNeitherRestoredNorProcessedAndBlocksANewOne() throws Exception {
        launchWithProducts();
        mark("noads", Purchase.PurchaseState.PENDING);
        TestApp.send("IAP:purchase", "noads");
        String order = order("noads");
        ShadowLog.clear();

        TestApp.send("IAP:requestActivePurchases", "");
        // A pending purchase is handed to the script by its order id instead of being restored or
        // acknowledged.
        assertEquals(List.of("event IAP:pendingPurchasesRequested " + order), TestApp.script());
        assertEquals(List.of(), billing("acknowledge"));

        // The store answers ITEM_ALREADY_OWNED: a failure, not a cancel.
        ShadowLog.clear();
        // noads is still owned, though pending, so the stub answers ITEM_ALREADY_OWNED.
        TestApp.send("IAP:purchase", "noads");
        assertEquals(List.of("event IAP:transactionFailed "), TestApp.script());
    }

    @Test
    public void purchaseOfAProductNotCachedSendsNothing() throws Exception {
        // gems was requested, but the store does not sell it, so it is not cached.
        launchWithProducts();
        // The mark would make a flow paid, so the empty "flow" and "purchase" lines below show
        // that no flow reached the store at all.
        mark("gems", Purchase.PurchaseState.PURCHASED);
        TestApp.send("IAP:purchase", "gems");
        assertEquals(List.of(), TestApp.script());
        assertEquals(List.of(), billing("flow"));
        assertEquals(List.of(), billing("purchase"));
    }

    @Test
    public void resumeQueriesPurchasesOnlyAfterTheScriptIsReady() throws Exception {
        launchWithProducts();
        mark("noads", Purchase.PurchaseState.PURCHASED);
        TestApp.send("IAP:purchase", "noads");
        ShadowLog.clear();

        // This resume comes before onCocosInitComplete.
        app.pause().resume();
        TestApp.idle();
        TestApp.send("IAP:onCocosInitComplete", "");
        // Neither the early resume nor the init event itself sends anything; the query waits for
        // the next resume.
        assertEquals(List.of(), TestApp.script());

        app.pause().resume();
        TestApp.idle();
        // After init, a resume queries purchases and restores the owned noads.
        assertEquals(List.of("event IAP:transactionRestored noads"), TestApp.script());
    }
}
