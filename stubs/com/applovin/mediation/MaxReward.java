// Stand-in for AppLovin MAX's MaxReward: handed to onUserRewarded.
package com.applovin.mediation;

public class MaxReward {
}
