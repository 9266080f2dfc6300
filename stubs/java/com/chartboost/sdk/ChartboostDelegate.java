/*
 * Stand-in for Chartboost's delegate: told of each interstitial's events; every method does
 * nothing, and every interstitial may show, unless overridden.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public void didCacheInterstitial(String location)
    {
    }

    public void didDismissInterstitial(String location)
    {
    }

    public boolean shouldDisplayInterstitial(String location)
    {
        return true;
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
    }

    public void didClickInterstitial(String location)
    {
    }
}
