package com.milera.baseproject;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.facebook.Session;
import com.milera.baseproject.googleplay.BitesizedGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as Android would and reads what reached native code from the native stand-in's
 * log. The game is destroyed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    protected ActivityController<BitesizedGameActivity> controller;
    protected BitesizedGameActivity activity;

    protected BitesizedGameActivity startGame()
    {
        // setup runs create, start, resume and the rest, as a launch would.
        controller = Robolectric.buildActivity(BitesizedGameActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    @Before
    public void noFacebookSessionYet()
    {
        // The Facebook SDK keeps its active session and token across tests.
        if (Session.getActiveSession() != null)
        {
            // Closing clears the stored token; unsetting the session then starts each test without
            // one.
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
        // Delivers the close callbacks and clears their log, so nativeCalls does not count them.
        idle();
        ShadowLog.clear();
    }

    @After
    public void endGame()
    {
        // Skipped for a game the test has already destroyed.
        if (controller != null && !activity.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }

    protected static void addGoogleAccount()
    {
        // The one Google account that the Play Games tests sign in with.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each call to native code so far, as "name(arg, arg)". */
    protected static List<String> nativeCalls()
    {
        List<String> calls = new ArrayList<String>();
        // Only log entries under the tag bsp count, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("bsp"))
        {
            calls.add(item.msg);
        }
        return calls;
    }
}
