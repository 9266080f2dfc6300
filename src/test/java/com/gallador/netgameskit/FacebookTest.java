/*
 * Checks FacebookService and FacebookDialog against the Facebook SDK's own screens. A login screen
 * that the game activity starts for result is built as a separate Robolectric activity. The
 * WebView inside the latest dialog is then made to load a fbconnect redirect, as Facebook's page
 * would. Finally the login activity's result is passed back to the game activity under the
 * original request code. Every test grants INTERNET first, and any session left open is cleared by
 * the base class before the next test.
 */
package com.gallador.netgameskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.gallador.netgameskit.social.facebook.FacebookDialog;
import com.gallador.netgameskit.social.facebook.FacebookService;
import com.milera.baseproject.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class FacebookTest extends GameTest
{
    /** Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, the login screen's request code. */
    private static final int LOGIN = 64206;

    /**
     * Depth-first search of the view tree that gives the first WebView in child order, or null;
     * the loop condition stops at once on a view that is not a ViewGroup.
     */
    private static WebView findWebView(View inView)
    {
        if (inView instanceof WebView)
        {
            return (WebView) inView;
        }
        for (int i = 0; inView instanceof ViewGroup && i < ((ViewGroup) inView).getChildCount(); i++)
        {
            WebView found = findWebView(((ViewGroup) inView).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Facebook's page in the latest web dialog redirects to inUrl. */
    private static WebView redirect(String inUrl)
    {
        // Only the latest dialog is searched, so the web dialog must be the last one shown;
        // shouldOverrideUrlLoading is called directly, as if the page had navigated, and idling
        // runs the work it posts.
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, inUrl);
        idle();
        return page;
    }

    /** Runs Facebook's login screen, whose page answers with inRedirect, and hands its answer back. */
    private void answerLogin(String inRedirect)
    {
        // Takes the game activity's next for-result start, which must be the SDK's LoginActivity.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), screen.intent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, screen.intent);
        // The login activity is built directly rather than started by the game activity, so the
        // calling package is set by hand.
        shadowOf(login.get()).setCallingPackage(activity.getPackageName());
        login.setup();
        redirect(inRedirect);
        // The login screen's own result code and intent go back to the game activity under the
        // request code it was started with.
        shadowOf(activity).callOnActivityResult(screen.requestCode, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        idle();
    }

    private void logIn()
    {
        startGame();
        FacebookService.startLoginWithPermissions(new String[] { "public_profile" }, 1);
        // The redirect's fragment carries the token TOKEN123 that anAcceptedLoginOpensTheSession
        // reads back.
        answerLogin("fbconnect://success#access_token=TOKEN123&expires_in=3600");
    }

    @Before
    public void allowInternet()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void theAppIdComesFromTheManifestUnlessSetBefore()
    {
        // With the id cleared, the manifest's value is read; an id set before the next start wins
        // over it.
        FacebookService.setFacebookAppId(null);
        startGame();
        assertEquals("YOUR_FACEBOOK_APP_ID", FacebookService.getFacebookAppID());
        // The first game is destroyed so that the second startGame builds a new activity, which
        // reads the id again.
        controller.pause().stop().destroy();

        FacebookService.setFacebookAppId("1234");
        startGame();
        assertEquals("1234", FacebookService.getFacebookAppID());
    }

    @Test
    public void anAcceptedLoginOpensTheSession()
    {
        logIn();
        assertEquals(Arrays.asList("nativeOnStateChanged(OPENING)", "nativeOnStateChanged(OPENING)", "nativeOnStateChanged(OPENED)", "nativeOnStateChanged(OPENED)"), nativeCalls());
        // State numbers as this class sees them: 3 after an accepted login, 5 after a cancelled
        // one, 6 after logout.
        assertEquals(3, FacebookService.getActiveSessionState());
        assertEquals("TOKEN123", FacebookService.getAccessToken());
        assertTrue(FacebookService.hasPermission("public_profile"));
        assertFalse(FacebookService.hasPermission("publish_actions"));
    }

    @Test
    public void aCancelledLoginFails()
    {
        startGame();
        FacebookService.startLoginWithPermissions(new String[] { "public_profile" }, 1);
        idle();
        ShadowLog.clear();
        // The login screen is never run: a cancel is sent straight back under its request code
        // 64206.
        shadowOf(activity).callOnActivityResult(LOGIN, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(Collections.nCopies(2, "nativeOnStateChanged(CLOSED_LOGIN_FAILED)"), nativeCalls());
        assertEquals(5, FacebookService.getActiveSessionState());
    }

    @Test
    public void thePublishPermissionsAnswerReachesNativeCode()
    {
        logIn();
        ShadowLog.clear();
        FacebookService.requestPublishPermissions(new String[] { "publish_actions" }, 1);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), screen.intent.getComponent().getClassName());
        // Even a cancelled publish screen reports nativeOnPublishPermissionsChanged; contains
        // allows other calls beside it.
        shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(nativeCalls().contains("nativeOnPublishPermissionsChanged()"));
    }

    @Test
    public void logoutClosesAnOpenedSessionOnly()
    {
        startGame();
        // Logging out before any login leaves the session CREATED.
        FacebookService.logout(true);
        idle();
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
        controller.pause().stop().destroy();

        logIn();
        ShadowLog.clear();
        // An opened session closes, giving state 6 and CLOSED twice in the log.
        FacebookService.logout(false);
        idle();
        assertEquals(6, FacebookService.getActiveSessionState());
        assertEquals(Collections.nCopies(2, "nativeOnStateChanged(CLOSED)"), nativeCalls());
    }

    @Test
    public void aDialogReportsWhetherItWasCancelled()
    {
        startGame();
        // The third array gives the parameter names and the second their values, so the URL
        // carries name=Pug%20Rapids, with the space encoded.
        FacebookDialog.show("feed", new String[] { "Pug Rapids" }, new String[] { "name" }, 1);
        idle();
        WebView page = redirect("fbconnect://success?post_id=1_2");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("dialog/feed"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("name=Pug%20Rapids"));

        FacebookDialog.show("apprequests", new String[] { "Race me" }, new String[] { "message" }, 1);
        idle();
        redirect("fbconnect://cancel");
        // The argument tells whether the dialog was cancelled: the post_id success gives false and
        // the cancel redirect gives true.
        assertEquals(Arrays.asList("onDialogCompletes(false)", "onDialogCompletes(true)"), nativeCalls());
    }
}
