// Stand-in for Meta Audience Network's AdSettings: the data processing options are logged (tag "FacebookAds").
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
        Log.i("FacebookAds", "setDataProcessingOptions " + Arrays.toString(options));
    }
}
