// Stand-in for Google Mobile Ads' AdSize: a banner size (the stand-in banner draws nothing).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
