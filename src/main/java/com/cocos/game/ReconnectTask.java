/*
 * Retries a failed billing connection by passing the same callback to wrapper.onConnected, which
 * starts a fresh attempt with a new listener.
 */
package com.cocos.game;

class ReconnectTask implements Runnable {
        ReconnectTask(BillingConnectionListener listener) {
            this.connectionListener = listener;
        }

        BillingConnectionListener connectionListener;

        @Override
        public void run() {
            this.connectionListener.wrapper.onConnected(this.connectionListener.callback);
        }
    }
