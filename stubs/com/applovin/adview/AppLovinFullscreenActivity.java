// Stand-in for AppLovin MAX's full-screen ad activity: started by a shown ad.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
