// Stand-in for Google Mobile Ads' AdView: a banner that loads on the main looper (a blank unit id
// fails) and, once loaded, reports one paid event.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener paidListener) {
        this.paidListener = paidListener;
    }

    /** Null until a load succeeds. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isBlank()) {
                // 1 is ERROR_CODE_INVALID_REQUEST.
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: blank ad unit id"));
                return;
            }
            responseInfo = new ResponseInfo();
            if (adListener != null) adListener.onAdLoaded();
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0));
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
