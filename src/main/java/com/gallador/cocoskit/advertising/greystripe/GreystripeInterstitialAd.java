/*
 * Keeps one Greystripe fullscreen ad loaded for native code and shows it on request. The
 * constructor creates the ad and fetches it on the UI thread. fetchAd and tryShowAd post their ad
 * calls to that same thread, so they run after the ad exists. The SDK listener sets adFetched, and
 * tryShowAd consumes it. A dismissal requests a fresh ad and then calls gsAdDismissed, while a
 * failed fetch only calls gsAdFailed, so the next fetch waits for a later fetchAd or tryShowAd.
 */
package com.gallador.cocoskit.advertising.greystripe;

import android.app.Activity;
import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.gallador.cocoskit.OutplayActivity;

public class GreystripeInterstitialAd
{
    private Activity mActivity;
    private volatile boolean adFetched;
    private static final String LOG_TAG = "GreystripeInterstitialAd_java";
    /**
     * Assigned only inside the constructor's UI-thread runnable, so it is null until that runnable
     * runs; every other use sits in a later runnable posted to the same thread.
     */
    private GSFullscreenAd gsAd;

    public GreystripeInterstitialAd()
    {
        Log.d(LOG_TAG, "GreystripeInterstitialAdCtor");
        // The host activity must already exist, since runOnUiThread below is called on it.
        mActivity = OutplayActivity.getActivity();
        adFetched = false;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(LOG_TAG, "GreystripeInterstitialAdCtor: mActivity.runOnUiThread");
                gsAd = new GSFullscreenAd(OutplayActivity.getContext(), "YOUR_GREYSTRIPE_APP_ID");
                gsAd.addListener(new AdListener(GreystripeInterstitialAd.this));
                gsAd.fetch();
            }
        });
    }

    public void fetchAd()
    {
        Log.d(LOG_TAG, "fetchAd");
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the request while an ad is already loaded, so repeated calls do not fetch
                // again on top of a ready ad.
                if (!gsAd.isAdReady())
                {
                    gsAd.fetch();
                }
            }
        });
    }

    public boolean tryShowAd()
    {
        Log.d(LOG_TAG, "tryShowAd");
        if (adFetched)
        {
            // Cleared before the display is posted, so a second tryShowAd cannot show the same ad.
            adFetched = false;
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    gsAd.display();
                }
            });

            return true;
        }

        // No ad is ready yet, so this requests one and reports false for the caller to retry
        // later; true only means the display was posted.
        fetchAd();
        return false;
    }

    public void adHasBeenDismissed()
    {
        Log.d(LOG_TAG, "adHasBeenDismissed, going to C++");
        // The next fetch is queued before native code hears of the dismissal.
        fetchAd();
        GreystripeInterstitialAd.gsAdDismissed();
    }

    public void adHasFailedFetch()
    {
        Log.d(LOG_TAG, "adHasFailedFetch, going to C++");
        GreystripeInterstitialAd.gsAdFailed();
    }

    private class AdListener implements GSAdListener
    {
        GreystripeInterstitialAd myParent;

        public AdListener(GreystripeInterstitialAd parent)
        {
            myParent = parent;
        }

        @Override
        public void onAdClickthrough(GSAd ad)
        {
            Log.d(LOG_TAG, "onAdClickthrough");
        }

        @Override
        public void onAdCollapse(GSAd ad)
        {
            Log.d(LOG_TAG, "onAdCollapse");
        }

        @Override
        public void onAdDismissal(GSAd ad)
        {
            Log.d(LOG_TAG, "onAdDismissal");
            myParent.adHasBeenDismissed();
        }

        @Override
        public void onAdExpansion(GSAd ad)
        {
            Log.d(LOG_TAG, "onAdExpansion");
        }

        @Override
        public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error)
        {
            Log.d(LOG_TAG, "onFailedToFetchAd, error: " + error);
            myParent.adHasFailedFetch();
        }

        @Override
        public void onFetchedAd(GSAd ad)
        {
            Log.d(LOG_TAG, "onFetchedAd*****************");
            // Written from the SDK callback and read by tryShowAd on the caller's thread, so volatile.
            adFetched = true;
        }
    }

    /**
     * Implemented in native code and called directly on whatever thread delivers the SDK listener
     * callbacks; nothing is posted to another thread first.
     */
    public static native void gsAdDismissed();
    public static native void gsAdFailed();
}
