// Stand-in for Google Mobile Ads' ResponseInfo: which adapter served a loaded ad (always AdMob's own).
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
