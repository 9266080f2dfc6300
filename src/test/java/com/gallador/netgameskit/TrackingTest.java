/*
 * Checks AdjustTrackingService and FiksuTrackingService against the Adjust and Fiksu classes of
 * this build, which keep what they receive in static lists; those lists are cleared before each
 * test. A CurrencyConverterServer runs as the HTTP proxy during every test. Afterwards it is
 * stopped and the proxy properties are cleared, so no later test goes through it.
 */
package com.gallador.netgameskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.ResponseData;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.gallador.cocoskit.services.ServicesManager;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.external.fiksu.FiksuTrackingService;
import com.milera.baseproject.GameTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.standin.CurrencyConverterServer;

import java.util.Arrays;

public class TrackingTest extends GameTest
{
    /**
     * Six nulls, one for each attribution value of a result without attribution.
     */
    private static final String NO_ATTRIBUTION = "[null, null, null, null, null, null]";

    private CurrencyConverterServer converter;

    @Before
    public void startConverter() throws Exception
    {
        converter = new CurrencyConverterServer();
        converter.useAsProxy();
        Adjust.tracked.clear();
        FiksuTrackingManager.uploads.clear();
    }

    @After
    public void stopConverter()
    {
        converter.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void adjustFollowsEveryResumeAndReportsEachEvent()
    {
        startGame();
        // After a pause and a resume, the resumed activity and the finished listener are set
        // again.
        controller.pause().resume();
        assertSame(activity, Adjust.getResumedActivity());
        assertSame(ServicesManager.getInstance().getService(AdjustTrackingService.class), Adjust.getOnFinishedListener());

        AdjustTrackingService.trackEvent("level_up");
        // An empty token is still passed on and is reported as a failure, the second result below.
        AdjustTrackingService.trackEvent("");
        assertEquals("level_up", Adjust.tracked.get(0).getEventToken());
        assertEquals(Arrays.asList("reportTrackingResult(true, " + NO_ATTRIBUTION + ")", "reportTrackingResult(false, " + NO_ATTRIBUTION + ")"), nativeCalls());
    }

    @Test
    public void revenueIsTrackedInUsCentsAndAnUnknownCurrencyIsNot()
    {
        startGame();
        // AsyncTasks run inline, so each conversion completes within its call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdjustTrackingService.trackRevenueEvent("purchase", "order.1", 5.00, "EUR");
        AdjustTrackingService.trackRevenueEvent("purchase", "order.2", 5.00, "XYZ");
        idle();
        // 5.00 EUR is tracked as 550 US cents, a rate of 1.10; the XYZ purchase is not tracked at
        // all, so tracked holds one entry.
        assertEquals(1, Adjust.tracked.size());
        ResponseData revenue = Adjust.tracked.get(0);
        assertEquals("purchase", revenue.getEventToken());
        assertEquals(550, revenue.getRevenueCents(), 1e-6);
        assertNull(revenue.getError());
    }

    @Test
    public void fiksuUploadsTheEventOfEachIndex()
    {
        startGame();
        FiksuTrackingService.trackOneOffEvent(2);
        FiksuTrackingService.trackOneOffEvent(3);
        // Index 7 and, further down, index 0 both upload EVENT1; a recurring event uploads as a
        // purchase of 0.0 USD.
        FiksuTrackingService.trackOneOffEvent(7);
        FiksuTrackingService.trackRecurringEvent(4);
        FiksuTrackingService.trackRevenueEvent(5, 2.5, "EUR");
        FiksuTrackingService.trackRevenueEvent(0, 1.0, "GBP");
        assertEquals(Arrays.asList("registration EVENT2", "registration EVENT3", "registration EVENT1", "purchase EVENT4 0.0 USD",
            "purchase EVENT5 2.5 EUR", "purchase EVENT1 1.0 GBP"), FiksuTrackingManager.uploads);
    }
}
