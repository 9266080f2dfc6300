/*
 * Stand-in for the Chartboost SDK: caching an interstitial has one ready at once, and showing it
 * shows the placeholder AdScreen. A click or a close takes the ad away and tells the delegate;
 * onBackPressed closes a shown ad.
 */
package com.chartboost.sdk;

import android.app.Activity;

import org.standin.AdScreen;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    private static Activity s_activity;
    private static ChartboostDelegate s_delegate;
    private static final Set<String> s_cached = new HashSet<String>();
    private static AdScreen s_shown;

    /**
     * The app id and signature are ignored in this stub, unlike the real SDK, which needs them to
     * identify the app.
     */
    public static void startWithAppId(Activity inActivity, String inAppId, String inAppSignature)
    {
        s_activity = inActivity;
    }

    public static void setDelegate(ChartboostDelegate inDelegate)
    {
        s_delegate = inDelegate;
    }

    public static void onCreate(Activity inActivity)
    {
        s_activity = inActivity;
    }

    public static void onStart(Activity inActivity)
    {
        s_activity = inActivity;
    }

    public static void onResume(Activity inActivity)
    {
    }

    public static void onPause(Activity inActivity)
    {
    }

    public static void onStop(Activity inActivity)
    {
    }

    /** A shown ad goes with its activity, untold. */
    public static void onDestroy(Activity inActivity)
    {
        s_shown = null;
    }

    public static boolean hasInterstitial(String inLocation)
    {
        return s_cached.contains(inLocation);
    }

    public static void cacheInterstitial(String inLocation)
    {
        s_cached.add(inLocation);
        s_delegate.didCacheInterstitial(inLocation);
    }

    public static void showInterstitial(final String inLocation)
    {
        if (!s_cached.contains(inLocation) || !s_delegate.shouldDisplayInterstitial(inLocation))
        {
            return;
        }
        s_cached.remove(inLocation);
        s_shown = new AdScreen(s_activity, "Chartboost", new AdScreen.Listener()
        {
            public void onClick()
            {
                s_delegate.didClickInterstitial(inLocation);
                s_delegate.didDismissInterstitial(inLocation);
            }

            public void onClose()
            {
                s_delegate.didDismissInterstitial(inLocation);
            }
        });
        s_shown.show();
    }

    /** True when a shown ad was closed. */
    public static boolean onBackPressed()
    {
        if (s_shown != null && s_shown.isShowing())
        {
            s_shown.close();
            return true;
        }
        return false;
    }
}
