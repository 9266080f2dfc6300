/*
 * Stand-in for Google Play services' GoogleApiClient. Connecting signs in the device's first
 * Google account, on the main looper as the real client answers; with no account it fails with
 * SIGN_IN_REQUIRED, resolved by the screen that adds an account.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final Context m_context;
        private ConnectionCallbacks m_callbacks;
        private OnConnectionFailedListener m_failedListener;

        public Builder(Context inContext)
        {
            m_context = inContext;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks inCallbacks)
        {
            // Keeps only the last callbacks given; the real builder registers every one added.
            m_callbacks = inCallbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener inListener)
        {
            m_failedListener = inListener;
            return this;
        }

        public GoogleApiClient build()
        {
            // Builds with no API added; the real builder throws unless addApi was called first.
            return new GoogleApiClient(this);
        }
    }

    private final Builder m_builder;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_connecting;
    private Player m_player;

    private GoogleApiClient(Builder inBuilder)
    {
        m_builder = inBuilder;
    }

    public void connect()
    {
        if (m_connecting || m_player != null)
        {
            return;
        }
        m_connecting = true;
        m_handler.post(new Runnable()
        {
            public void run()
            {
                finishConnect();
            }
        });
    }

    private void finishConnect()
    {
        if (!m_connecting)
        {
            return;
        }
        m_connecting = false;
        Account[] accounts = AccountManager.get(m_builder.m_context).getAccountsByType("com.google");
        if (accounts.length > 0)
        {
            m_player = new Player(accounts[0].name);
            m_builder.m_callbacks.onConnected(null);
        }
        else
        {
            // The resolution opens the system's add-account screen rather than the Play Games
            // sign-in flow.
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
            PendingIntent resolution = PendingIntent.getActivity(m_builder.m_context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE);
            m_builder.m_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        }
    }

    public void disconnect()
    {
        m_connecting = false;
        m_player = null;
    }

    public boolean isConnected()
    {
        return m_player != null;
    }

    public boolean isConnecting()
    {
        return m_connecting;
    }

    /**
     * The signed-in player; the Games APIs refuse a client that is not connected.
     */
    public Player getPlayer()
    {
        if (m_player == null)
        {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return m_player;
    }
}
