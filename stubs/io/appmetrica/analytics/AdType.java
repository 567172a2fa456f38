// Stand-in for AppMetrica's AdType: the ad formats the project reports.
package io.appmetrica.analytics;

public enum AdType { INTERSTITIAL, REWARDED, BANNER }
