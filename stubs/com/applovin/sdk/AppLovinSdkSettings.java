// Stand-in for AppLovin MAX's AppLovinSdkSettings: keeps the muted flag.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** The host's side (a test) reads the flag. */
    public boolean isMuted() {
        return muted;
    }
}
