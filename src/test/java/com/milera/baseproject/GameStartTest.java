/*
 * Checks what a start of BitesizedGameActivity sets up: the launcher intent, the views under the
 * content frame, the hidden system bars and the services registered with ServicesManager. It also
 * checks how those services follow the activity's pause, stop and destroy. Posted and delayed work
 * on the main looper runs only when the test idles it. That is done with idle or, for timed steps,
 * with idleFor, which moves the looper clock by a given number of milliseconds.
 */
package com.milera.baseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.LocalBillingStore;
import com.chartboost.android.ChartboostService;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.gallador.cocoskit.services.ServicesManager;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.external.fiksu.FiksuTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.milera.baseproject.common.BitesizedGameActivityCommon;
import com.milera.baseproject.googleplay.BitesizedGameActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;

public class GameStartTest extends GameTest
{
    /**
     * Tests mask the decor view's flags with these three, so any other visibility flags do not
     * affect the checks.
     */
    private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void launcherActivityStartsTheGameAndItsServicesFollowItsLifecycle()
    {
        addGoogleAccount();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // Binding to the Play Store billing component returns an in-process LocalBillingStore, so
        // billing can connect during the start.
        host.setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), new LocalBillingStore(RuntimeEnvironment.getApplication()));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(BitesizedGameActivity.class.getName(), launch.getComponent().getClassName());
        // Built from the manifest's launch intent rather than through startGame, after the account
        // and the billing binding are in place.
        controller = Robolectric.buildActivity(BitesizedGameActivity.class, launch).setup();
        activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        // Two children: the GL view first, and a second one that dismissSplashScreen removes, as
        // the splash test shows.
        assertEquals(2, content.getChildCount());
        assertEquals(HIDDEN_BARS, activity.getWindow().getDecorView().getSystemUiVisibility() & HIDDEN_BARS);

        ServicesManager sm = ServicesManager.getInstance();
        for (Class<?> service : new Class<?>[] { GooglePlayGamesService.class, GooglePlayBillingService.class, ChartboostService.class,
            FacebookService.class, AdjustTrackingService.class, FiksuTrackingService.class })
        {
            assertNotNull(service.getSimpleName(), sm.getService(service));
        }
        // init, onCreate, onStart and onResume reached the services.
        assertNotNull(Session.getActiveSession());
        assertTrue(GooglePlayBillingService.canMakePurchases());
        assertTrue(Chartboost.hasInterstitial("Home Screen"));
        assertTrue(GooglePlayGamesService.isConnected());
        assertEquals(Collections.singletonList("onConnected()"), nativeCalls());
        assertSame(activity, Adjust.getResumedActivity());
        assertSame(sm.getService(AdjustTrackingService.class), Adjust.getOnFinishedListener());

        // Each lifecycle step is checked right after it: pause clears Adjust's resumed activity,
        // stop disconnects Play Games, and destroy unbinds the one billing connection and drops
        // FacebookService from the manager.
        controller.pause();
        assertNull(Adjust.getResumedActivity());
        controller.stop();
        assertFalse(GooglePlayGamesService.isConnected());
        controller.destroy();
        assertEquals(1, host.getUnboundServiceConnections().size());
        assertNull(sm.getService(FacebookService.class));
    }

    @Test
    public void anActivityCreatedAgainHasOneSetOfServices()
    {
        startGame();
        controller.pause().stop().destroy();
        startGame();
        // Closing the session gives a single state change, so only one set of services reports it.
        Session.getActiveSession().close();
        idle();
        assertEquals(Collections.singletonList("nativeOnStateChanged(CLOSED_LOGIN_FAILED)"), nativeCalls());
    }

    @Test
    public void nativeCodeDismissesTheSplashOnce()
    {
        startGame();
        ViewGroup content = activity.findViewById(android.R.id.content);
        BitesizedGameActivityCommon.dismissSplashScreen();
        idle();
        assertEquals(1, content.getChildCount());
        // A second dismissal finds no splash and removes nothing.
        BitesizedGameActivityCommon.dismissSplashScreen();
        idle();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void systemBarsHideAgainHalfASecondAfterFocusOrAVolumeKey()
    {
        startGame();
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // 400 ms after focus the bars are still shown; at 500 ms they hide.
        idleFor(400);
        assertEquals(0, decor.getSystemUiVisibility());
        idleFor(100);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);

        decor.setSystemUiVisibility(0);
        // A volume key also hides the bars again after 500 ms.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        idleFor(500);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);

        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // Losing focus within the delay cancels the pending hide, so even after 1000 ms the flags
        // stay 0.
        activity.onWindowFocusChanged(false);
        idleFor(1000);
        assertEquals(0, decor.getSystemUiVisibility());
    }

    /**
     * Moves the paused main looper's clock ahead by inMillis and runs everything that falls due.
     */
    private static void idleFor(long inMillis)
    {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(inMillis));
    }
}
