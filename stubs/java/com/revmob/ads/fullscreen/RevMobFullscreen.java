/*
 * Stand-in for RevMob's fullscreen ad: a load has an ad ready at once, and showing it shows the placeholder AdScreen; a click or a close takes it away.
 */
package com.revmob.ads.fullscreen;

import android.app.Activity;

import com.revmob.RevMobAdsListener;

import org.standin.AdScreen;

public class RevMobFullscreen
{
    private final Activity m_activity;
    private final RevMobAdsListener m_listener;
    private boolean m_loaded;

    public RevMobFullscreen(Activity inActivity, RevMobAdsListener inListener)
    {
        m_activity = inActivity;
        m_listener = inListener;
    }

    public void load()
    {
        m_loaded = true;
        m_listener.onRevMobAdReceived();
    }

    public void show()
    {
        if (!m_loaded)
        {
            return;
        }
        m_loaded = false;
        new AdScreen(m_activity, "RevMob", new AdScreen.Listener()
        {
            public void onClick()
            {
                m_listener.onRevMobAdClicked();
            }

            public void onClose()
            {
                m_listener.onRevMobAdDismiss();
            }
        }).show();
        m_listener.onRevMobAdDisplayed();
    }
}
