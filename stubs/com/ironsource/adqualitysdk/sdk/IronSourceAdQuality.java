// Stand-in for IronSource's ad quality SDK: initialize is logged with its app key (tag "IronSource").
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.util.Log;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey) {
        Log.i("IronSource", "adQuality initialize appKey=" + appKey);
    }
}
