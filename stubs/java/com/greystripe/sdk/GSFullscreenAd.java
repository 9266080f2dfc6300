/*
 * Stand-in for Greystripe's fullscreen ad: a fetch has an ad ready at once, and display shows the
 * placeholder AdScreen; a click or a close takes it away and dismisses it.
 */
package com.greystripe.sdk;

import android.content.Context;

import org.standin.AdScreen;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd
{
    private final Context m_context;
    private final List<GSAdListener> m_listeners = new ArrayList<GSAdListener>();
    private boolean m_ready;

    public GSFullscreenAd(Context inContext, String inAppId)
    {
        m_context = inContext;
    }

    public void addListener(GSAdListener inListener)
    {
        m_listeners.add(inListener);
    }

    public void fetch()
    {
        // The ad is ready and every listener is told before fetch returns; the real fetch asks the
        // ad server and answers later.
        m_ready = true;
        for (GSAdListener listener : m_listeners)
        {
            listener.onFetchedAd(this);
        }
    }

    @Override
    public boolean isAdReady()
    {
        return m_ready;
    }

    public void display()
    {
        if (!m_ready)
        {
            return;
        }
        m_ready = false;
        final GSAd ad = this;
        new AdScreen(m_context, "Greystripe", new AdScreen.Listener()
        {
            public void onClick()
            {
                for (GSAdListener listener : m_listeners)
                {
                    listener.onAdClickthrough(ad);
                    listener.onAdDismissal(ad);
                }
            }

            public void onClose()
            {
                for (GSAdListener listener : m_listeners)
                {
                    listener.onAdDismissal(ad);
                }
            }
        }).show();
    }
}
