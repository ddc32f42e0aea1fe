/* Stand-in for AppLovin MAX's MaxReward: the reward a rewarded ad grants. */
package com.applovin.mediation;

public class MaxReward {
}
