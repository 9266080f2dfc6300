/*
 * Wraps a RevMob fullscreen ad behind a single show-or-load call for native code. init creates the
 * ad with its listener, starts RevMob with the given id and loads, all on the UI thread. The
 * listener's onRevMobAdReceived sets hasReceivedAd, and tryShowAd clears it when it posts show;
 * otherwise tryShowAd posts another load. A click or a dismissal loads the next ad and tells
 * native code through revmobAdDismissed.
 */
package com.gallador.cocoskit.advertising.revmob;

import android.app.Activity;
import android.util.Log;

import com.gallador.cocoskit.OutplayActivity;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.fullscreen.RevMobFullscreen;

/**
 * Wraps one RevMob fullscreen ad; init must be called before tryShowAd, since revMobInterstitial
 * is null until init's runnable has run, so tryShowAd's ad calls are posted behind it.
 */
public class RevMobInterstitialAd
{
    private Activity mActivity;
    private static final String LOG_TAG = "RevMobInterstitialAd_java";
    private RevMobFullscreen revMobInterstitial;
    /**
     * The listener sets this flag and tryShowAd reads and clears it, possibly on different
     * threads, so it is volatile.
     */
    private volatile boolean hasReceivedAd;

    public RevMobInterstitialAd()
    {
        Log.d(LOG_TAG, "RevMobInterstitialAdCtor");
        mActivity = OutplayActivity.getActivity();
    }

    public void init(final String inId)
    {
        Log.d(LOG_TAG, "init");

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                revMobInterstitial = new RevMobFullscreen(mActivity, new AdListener());
                // Reset here so a repeated init starts with no ad marked ready.
                hasReceivedAd = false;
                RevMob.start(mActivity, inId);
                revMobInterstitial.load();
            }
        });
    }

    public boolean tryShowAd()
    {
        Log.d(LOG_TAG, "tryShowAd");

        if (hasReceivedAd)
        {
            // Cleared before the show is posted, so a second tryShowAd cannot show the same ad.
            hasReceivedAd = false;
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    revMobInterstitial.show();
                }
            });

            return true;
        }

        // With no ad ready, this reports false and posts a load, so revMobInterstitial is still
        // only touched from the UI thread.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                revMobInterstitial.load();
            }
        });
        return false;
    }

    private class AdListener implements RevMobAdsListener
    {
        @Override
        public void onRevMobAdClicked()
        {
            Log.d(LOG_TAG, "onRevMobAdClicked");
            // A click is treated like a dismissal: the next ad is loaded and native code is told
            // the ad is gone.
            revMobInterstitial.load();
            adDismissed();
        }

        @Override
        public void onRevMobAdDismiss()
        {
            Log.d(LOG_TAG, "onRevMobAdDismiss");
            revMobInterstitial.load();
            adDismissed();
        }

        @Override
        public void onRevMobAdDisplayed()
        {
            Log.d(LOG_TAG, "onRevMobAdDisplayed");
        }

        @Override
        public void onRevMobAdNotReceived(String error)
        {
            Log.d(LOG_TAG, "onRevMobAdNotReceived error: " + error);
            // A failed load is retried at once, and native code is not told about it.
            revMobInterstitial.load();
        }

        @Override
        public void onRevMobAdReceived()
        {
            Log.d(LOG_TAG, "onRevMobAdReceived");
            hasReceivedAd = true;
        }
    }

    public void adDismissed()
    {
        RevMobInterstitialAd.revmobAdDismissed();
    }

    /**
     * Implemented in native code and called on the thread that delivers the RevMob listener
     * callback.
     */
    public static native void revmobAdDismissed();
}
