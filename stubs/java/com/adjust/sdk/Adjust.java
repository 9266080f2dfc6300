/*
 * Stand-in for the Adjust 3 SDK: keeps the resumed activity and the listener, records every
 * tracked event and revenue in tracked, and reports each to the listener. An event with no token
 * fails, as Adjust refuses it.
 */
package com.adjust.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Adjust
{
    public static final List<ResponseData> tracked = new ArrayList<ResponseData>();

    private static Activity s_resumedActivity;
    private static OnFinishedListener s_listener;

    public static void onResume(Activity inActivity)
    {
        s_resumedActivity = inActivity;
    }

    public static void onPause()
    {
        s_resumedActivity = null;
    }

    public static Activity getResumedActivity()
    {
        return s_resumedActivity;
    }

    public static void setOnFinishedListener(OnFinishedListener inListener)
    {
        s_listener = inListener;
    }

    public static OnFinishedListener getOnFinishedListener()
    {
        return s_listener;
    }

    public static void trackEvent(String inEventToken)
    {
        track(inEventToken, null);
    }

    public static void trackRevenue(double inAmountInCents, String inEventToken)
    {
        track(inEventToken, inAmountInCents);
    }

    private static void track(String inEventToken, Double inRevenueCents)
    {
        boolean missing = inEventToken == null || inEventToken.isEmpty();
        ResponseData data = new ResponseData(inEventToken, inRevenueCents, missing ? "Missing event token" : null);
        tracked.add(data);
        if (s_listener != null)
        {
            // The listener hears at once, on the caller's thread; Adjust answers after its server
            // replies.
            s_listener.onFinishedTracking(data);
        }
    }
}
