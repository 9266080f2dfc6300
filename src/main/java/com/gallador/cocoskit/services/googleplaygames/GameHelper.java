/*
 * Wraps one GoogleApiClient that setup builds, and reports the outcome of each attempt to a single
 * listener. onStart connects, and onConnected clears the user flag and reports success.
 * onConnectionFailed either tells the listener quietly or, for a sign-in the player asked for,
 * opens the failure's resolution screen and keeps the failure in m_resolving. onActivityResult
 * then connects again or gives up with both codes. setup must run before onStart, isConnecting or
 * beginUserInitiatedSignIn, because each of them uses the client that setup builds.
 */
package com.gallador.cocoskit.services.googleplaygames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Play Games. The start connects quietly: when that fails nothing is shown
 * and no error is recorded. A sign-in the player asked for follows the failure's resolution, if
 * it has one, and records an error when it fails.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Holds both codes of a failed sign-in: the connection's error code, and the resolution
     * screen's result, or NO_ACTIVITY_RESULT when no screen ran.
     */
    public static class SignInFailureReason
    {
        private final int m_serviceErrorCode;
        private final int m_activityResultCode;

        public SignInFailureReason(int inServiceErrorCode, int inActivityResultCode)
        {
            m_serviceErrorCode = inServiceErrorCode;
            m_activityResultCode = inActivityResultCode;
        }

        public int getServiceErrorCode()
        {
            return m_serviceErrorCode;
        }

        public int getActivityResultCode()
        {
            return m_activityResultCode;
        }

        @Override
        public String toString()
        {
            return "SignInFailureReason(serviceErrorCode:" + m_serviceErrorCode + ", activityResultCode:" + m_activityResultCode + ")";
        }
    }

    private static final String LOG_TAG = "GameHelper_java";

    /** Request code of the screen that resolves a failed connection. */
    static final int RC_RESOLVE = 9001;

    /** Activity result code of a failure that started no screen. */
    static final int NO_ACTIVITY_RESULT = -100;

    private Activity m_activity;
    private GoogleApiClient m_client;
    private GameHelperListener m_listener;
    /**
     * Set by beginUserInitiatedSignIn and cleared by onConnected or giveUp; it decides whether a
     * failed connection may show a screen and record an error.
     */
    private boolean m_userInitiatedSignIn;
    /** The failed connection whose resolution screen is showing, or null. */
    private ConnectionResult m_resolving;
    private SignInFailureReason m_signInFailureReason;

    /**
     * inClients says which clients to connect; the Games client is the only one there is.
     */
    public GameHelper(Activity inActivity, int inClients)
    {
        m_activity = inActivity;
    }

    public void setup(GameHelperListener inListener)
    {
        m_listener = inListener;
        m_client = new GoogleApiClient.Builder(m_activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
    }

    public GoogleApiClient getApiClient()
    {
        return m_client;
    }

    public void onStart(Activity inActivity)
    {
        // Kept so a resolution screen opens over the activity passed most recently.
        m_activity = inActivity;
        m_client.connect();
    }

    public void onStop()
    {
        m_client.disconnect();
    }

    public boolean isConnecting()
    {
        // While a resolution screen is waiting for the player, this stays true even if the client
        // itself is not connecting.
        return m_client.isConnecting() || m_resolving != null;
    }

    public void beginUserInitiatedSignIn()
    {
        m_userInitiatedSignIn = true;
        m_signInFailureReason = null;
        // When the client is already connected, success is reported at once and the flag is not
        // cleared here.
        if (m_client.isConnected())
        {
            m_listener.onSignInSucceeded();
        }
        else
        {
            m_client.connect();
        }
    }

    public boolean hasSignInError()
    {
        return m_signInFailureReason != null;
    }

    public SignInFailureReason getSignInError()
    {
        return m_signInFailureReason;
    }

    /**
     * The resolution screen's answer: OK connects again, anything else ends the sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Answers with another request code, or with no screen pending, are ignored.
        if (requestCode != RC_RESOLVE || m_resolving == null)
        {
            return;
        }
        ConnectionResult failed = m_resolving;
        // Cleared before connecting again, so isConnecting falls back to the client's own state
        // and a second failure can open a new screen.
        m_resolving = null;
        if (resultCode == Activity.RESULT_OK)
        {
            m_client.connect();
        }
        else
        {
            // Example: error SIGN_IN_REQUIRED with a screen closed as RESULT_CANCELED records
            // those two codes, and showFailureDialog turns them into the account message plus the
            // closed-screen note.
            giveUp(new SignInFailureReason(failed.getErrorCode(), resultCode));
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Cleared so that a later failure, such as the next quiet connect from onStart, shows
        // nothing.
        m_userInitiatedSignIn = false;
        m_listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // A quiet connect: the listener hears of the failure, but no error is recorded and no
        // screen opens.
        if (!m_userInitiatedSignIn)
        {
            m_listener.onSignInFailed();
            return;
        }
        if (result.hasResolution())
        {
            try
            {
                // Set before the screen starts, so that onActivityResult can match the answer to
                // this failure.
                m_resolving = result;
                result.startResolutionForResult(m_activity, RC_RESOLVE);
                return;
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.e(LOG_TAG, "Resolution could not start: " + e.toString());
                // The screen never started, so the code falls through to giveUp with
                // NO_ACTIVITY_RESULT.
                m_resolving = null;
            }
        }
        giveUp(new SignInFailureReason(result.getErrorCode(), NO_ACTIVITY_RESULT));
    }

    private void giveUp(SignInFailureReason inReason)
    {
        m_userInitiatedSignIn = false;
        m_signInFailureReason = inReason;
        m_listener.onSignInFailed();
    }

    public static void showFailureDialog(Activity inActivity, int inActivityResultCode, int inErrorCode)
    {
        String message;
        if (inErrorCode == ConnectionResult.SIGN_IN_REQUIRED)
        {
            message = "Signing in needs a Google account on this device.";
        }
        else
        {
            message = "Signing in failed (error " + inErrorCode + ").";
        }
        // Only RESULT_CANCELED adds the note; NO_ACTIVITY_RESULT and any other code add nothing.
        if (inActivityResultCode == Activity.RESULT_CANCELED)
        {
            message += " The sign-in screen was closed.";
        }
        new AlertDialog.Builder(inActivity)
            .setTitle("Play Games")
            .setMessage(message)
            .setNeutralButton(android.R.string.ok, null)
            .show();
    }
}
