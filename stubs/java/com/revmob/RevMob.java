/*
 * Stand-in for the RevMob SDK's session: there is no ad server to start a session with.
 */
package com.revmob;

import android.app.Activity;

public class RevMob
{
    public static void start(Activity inActivity, String inAppId)
    {
    }
}
