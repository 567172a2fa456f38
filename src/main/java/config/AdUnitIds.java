/*
 * Maps each service key, secret and ad unit to the id of its string resource; callers turn an id
 * into text with getString.
 */
package config;

import com.cocos.game.R;

/**
 * String resource ids of the service keys and MAX ad units.
 */
public final class AdUnitIds {
    public static final int appMetricaApiKey = R.string.app_metrica_api_key;
    public static final int ironSourceAppKey = R.string.iron_source_app_key;
    public static final int sdkKey = R.string.applovin_sdk_key;
    /**
     * The three ad-unit ids below are the units the AppLovin ad tests resolve when a unit is given
     * as "-".
     */
    public static final int bannerAdUnit = R.string.applovin_banner_ad_unit;
    public static final int interstitialAdUnit = R.string.applovin_interstitial_ad_unit;
    public static final int rewardedAdUnit = R.string.applovin_rewarded_ad_unit;
    public static final int attributionApiKey = R.string.attribution_api_key;
    public static final int attributionSecret = R.string.attribution_secret;
    public static final int trackingSdkKey = R.string.tracking_sdk_key;
    public static final int trackingSdkSecret = R.string.tracking_sdk_secret;
}
