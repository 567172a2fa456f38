// Stand-in for AppLovin MAX's AppLovinSdkConfiguration: handed to onSdkInitialized.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
