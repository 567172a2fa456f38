/*
 * Receives the setup result of one connection attempt started by BillingClientWrapper.onConnected
 * and runs that attempt's deferred step when setup succeeds. On a failed setup it posts a
 * ReconnectTask to the main thread after 3000 ms, but only while the client still reports
 * CONNECTING; in any other state the step is dropped. A disconnect is only logged, through the
 * console and logCrashlytics, with no retry.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingConnectionListener implements BillingClientStateListener {
        BillingConnectionListener(BillingClientWrapper billing, BillingClientWrapper.ConnectedCallback callback) {
            this.wrapper = billing;
            this.callback = callback;
        }

        final BillingClientWrapper wrapper;
        final BillingClientWrapper.ConnectedCallback callback;

        @Override
        public void onBillingServiceDisconnected() {
            AppActivity.log("Disconnected from billing client");
            Analytics.getInstance().logCrashlytics("BillingClient disconnected");
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            AppActivity.log("Connected to billing client");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Analytics.getInstance().logCrashlytics("BillingClient connected");
                callback.execute();
            } else {
                AppActivity.log("Billing connection error: " + billingResult.getDebugMessage());
                if (wrapper.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    Analytics.getInstance().logCrashlytics("BillingClient connecting");
                    new Handler(Looper.getMainLooper()).postDelayed(new ReconnectTask(this), 3000);
                }
            }
        }
    }
