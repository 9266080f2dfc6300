/*
 * Tests three interstitial ad classes whose ads show in a dialog, where a panel click or the Close
 * button hides them. nativeCalls records the events that native code hears. The true, false, true
 * pattern of tryShowAd shows that showing an ad uses up the loaded one, and that the next call
 * starts a new load instead of showing anything. The call after that shows the newly loaded ad.
 */
package com.gallador.cocoskit.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.chartboost.android.ChartboostService;
import com.gallador.cocoskit.advertising.greystripe.GreystripeInterstitialAd;
import com.gallador.cocoskit.advertising.revmob.RevMobInterstitialAd;
import com.milera.baseproject.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class InterstitialAdTest extends GameTest
{
    /** The shown placeholder ad: its panel is child 0, its Close button child 1. */
    private static ViewGroup shownAd()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content frame holds the ad layout as its first child.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void chartboostShowsTheAdCachedAtStartAndCachesTheNext()
    {
        startGame();
        assertTrue(ChartboostService.tryShowAd());
        shownAd().getChildAt(0).performClick();
        // The first show used up the ad cached at start, so this call fails and caches the next
        // ad, which the following call shows.
        assertFalse(ChartboostService.tryShowAd());
        assertTrue(ChartboostService.tryShowAd());
        shownAd().getChildAt(1).performClick();
        assertEquals(Arrays.asList("interstitialAdWillBeShown()", "interstitialAdWasClicked()", "interstitialAdWillHide()",
            "interstitialAdWillBeShown()", "interstitialAdWillHide()"), nativeCalls());
    }

    @Test
    public void backClosesAShownAdAndOtherwiseLeavesTheGame()
    {
        startGame();
        ChartboostService.tryShowAd();
        // With an ad up, back only hides it and the activity stays open; with no ad, the second
        // back press finishes the activity.
        activity.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("interstitialAdWillBeShown()", "interstitialAdWillHide()"), nativeCalls());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void revMobShowsALoadedAdAndLoadsTheNextOnClose()
    {
        startGame();
        RevMobInterstitialAd ad = new RevMobInterstitialAd();
        ad.init("revmob-id");
        assertTrue(ad.tryShowAd());
        assertFalse(ad.tryShowAd());
        assertTrue(ad.tryShowAd());
        // Closing the ad sends native code only the dismissal, and the next ad is then ready
        // again.
        shownAd().getChildAt(1).performClick();
        assertEquals(Collections.singletonList("revmobAdDismissed()"), nativeCalls());
        assertTrue(ad.tryShowAd());
    }

    @Test
    public void revMobCalledFromTheGameThreadRightAfterInitLoadsOnTheUiThread() throws Exception
    {
        startGame();
        final RevMobInterstitialAd ad = new RevMobInterstitialAd();
        FutureTask<Boolean> shown = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // Runs on a thread of its own named game; the show fails because loading has to
                // happen on the UI thread.
                ad.init("revmob-id");
                return ad.tryShowAd();
            }
        });
        new Thread(shown, "game").start();
        // get blocks until the background call has returned its result.
        assertFalse(shown.get());
        idle();
        // After the main looper has run the load, a show from the test thread succeeds.
        assertTrue(ad.tryShowAd());
    }

    @Test
    public void greystripeShowsAFetchedAdAndFetchesTheNextOnDismissal()
    {
        startGame();
        GreystripeInterstitialAd ad = new GreystripeInterstitialAd();
        assertTrue(ad.tryShowAd());
        // The test idles the main looper after each step, so the fetch and dismissal work runs
        // before the next check.
        idle();
        assertFalse(ad.tryShowAd());
        idle();
        assertTrue(ad.tryShowAd());
        idle();
        shownAd().getChildAt(1).performClick();
        idle();
        assertEquals(Collections.singletonList("gsAdDismissed()"), nativeCalls());
        assertTrue(ad.tryShowAd());
    }
}
