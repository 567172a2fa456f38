// Stand-in for AppLovin MAX's AppLovinSdkInitializationConfiguration: keeps the SDK key and mediation provider.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    final String sdkKey;
    String mediationProvider;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /**
     * The context is ignored in this stub, and the builder sets only the mediation provider,
     * unlike AppLovin's, which also takes test device ids.
     */
    public static Builder builder(String sdkKey, Context context) {
        return new Builder(new AppLovinSdkInitializationConfiguration(sdkKey));
    }

    public static class Builder {
        private final AppLovinSdkInitializationConfiguration config;

        private Builder(AppLovinSdkInitializationConfiguration config) {
            this.config = config;
        }

        public Builder setMediationProvider(String mediationProvider) {
            config.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return config;
        }
    }
}
