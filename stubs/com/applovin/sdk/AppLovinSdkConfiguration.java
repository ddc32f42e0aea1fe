/* Stand-in for AppLovin's AppLovinSdkConfiguration: the stand-in has no settings to hand on. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
