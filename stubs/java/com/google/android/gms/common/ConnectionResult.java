/*
 * Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect,
 * and the screen that may resolve it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult
{
    public static final int SIGN_IN_REQUIRED = 4;

    private final int m_errorCode;
    private final PendingIntent m_resolution;

    public ConnectionResult(int inErrorCode, PendingIntent inResolution)
    {
        m_errorCode = inErrorCode;
        m_resolution = inResolution;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public boolean hasResolution()
    {
        return m_resolution != null;
    }

    public void startResolutionForResult(Activity inActivity, int inRequestCode) throws IntentSender.SendIntentException
    {
        // With no resolution this stub throws, unlike Play services, which then does nothing.
        inActivity.startIntentSenderForResult(m_resolution.getIntentSender(), inRequestCode, null, 0, 0, 0);
    }
}
