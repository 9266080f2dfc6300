/*
 * Checks GooglePlayGamesService through a started game: sign-in resolutions are driven by the
 * shadowed activity's intent-sender request and by callOnActivityResult, and what reached native
 * code is read back with nativeCalls. Connection state sits in the service's static members and
 * its mHelper, so each test sets it up first by adding or withholding a Google account before
 * startGame. Several tests then cut the connection with mHelper.onStop and check that later calls
 * open no screen and report nothing to native code.
 */
package com.gallador.cocoskit.services.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.milera.baseproject.GameTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class GooglePlayGamesTest extends GameTest
{
    /**
     * Reads the application's queue of started activities, not the game activity's; each call
     * takes one intent off it and gives null once the queue is empty.
     */
    private static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void startConnected()
    {
        addGoogleAccount();
        startGame();
        // A start with an account reports onConnected; clearing the log keeps that call out of the
        // tests' expected lists.
        ShadowLog.clear();
    }

    @Test
    public void withNoAccountTheGameStartsUnconnectedAndQuiet()
    {
        startGame();
        assertFalse(GooglePlayGamesService.isConnected());
        assertNull(nextStarted());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.emptyList(), nativeCalls());
    }

    @Test
    public void aSignInTheScreenCannotResolveFailsWithAReason()
    {
        startGame();
        // Two sign-ins before idling still open one resolution: nextStarted below takes a single
        // intent, and the queue is then empty after the third sign-in.
        GooglePlayGamesService.signIn();
        GooglePlayGamesService.signIn();
        idle();
        // 9001 is the request code the resolution goes out with, and the one callOnActivityResult
        // answers further down.
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, nextStarted().getAction());
        GooglePlayGamesService.signIn();
        idle();
        assertNull(nextStarted());

        // A cancel reaches native code as a failure with service error 4 and activityResultCode 0,
        // which is the value of RESULT_CANCELED, and it also shows the dialog.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Signing in needs a Google account on this device. The sign-in screen was closed.", shadowOf(dialog).getMessage().toString());
        assertEquals(Collections.singletonList("onSignInError(4, SignInFailureReason(serviceErrorCode:4, activityResultCode:0))"), nativeCalls());
    }

    @Test
    public void anAccountAddedOnTheResolutionScreenSignsIn()
    {
        startGame();
        GooglePlayGamesService.signIn();
        idle();
        // The account appears while the resolution screen is open, so its RESULT_OK answer
        // connects.
        addGoogleAccount();
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
        idle();
        assertTrue(GooglePlayGamesService.isConnected());
        assertEquals(Collections.singletonList("onConnected()"), nativeCalls());
    }

    @Test
    public void playGamesScreensOpenWhenConnectedAndSignInBeginsWhenNot()
    {
        startConnected();
        GooglePlayGamesService.showAchievements();
        assertEquals(2045, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GooglePlayGamesService.showLeaderboards();
        assertEquals(2045, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // With the connection cut, showLeaderboards opens no screen but begins a sign-in; the
        // account is still there, so after idling it connects again and reports onConnected.
        GooglePlayGamesService.mHelper.onStop();
        GooglePlayGamesService.showLeaderboards();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        assertEquals(Collections.singletonList("onConnected()"), nativeCalls());
    }

    @Test
    public void achievementsAreRecordedForThePlayer()
    {
        startConnected();
        GooglePlayGamesService.unlockAchievement("first_race");
        GooglePlayGamesService.incrementAchievement("ten_races", 3);
        // Increments add up: 3 plus 2 gives the 5 steps checked below.
        GooglePlayGamesService.incrementAchievement("ten_races", 2);
        GoogleApiClient client = GooglePlayGamesService.mHelper.getApiClient();
        assertTrue(Games.Achievements.isUnlocked(client, "first_race"));
        assertEquals(5, Games.Achievements.getSteps(client, "ten_races"));

        // Calls made while disconnected are only expected not to throw; nothing is asserted after
        // them.
        GooglePlayGamesService.mHelper.onStop();
        GooglePlayGamesService.incrementAchievement("ten_races", 1);
        GooglePlayGamesService.unlockAchievement("second_race");
    }

    @Test
    public void submittedScoresComeBackToNativeCodeWhenConnected()
    {
        startConnected();
        GooglePlayGamesService.updateLeaderboardScore("distance", 99.9f);
        // A lower score does not replace a higher one, and 99.9 is kept as 99, so the fraction is
        // dropped rather than rounded.
        GooglePlayGamesService.updateLeaderboardScore("distance", 50f);
        GooglePlayGamesService.getTopLeaderBoardScores("distance", 2, false, 10);
        GooglePlayGamesService.getCenteredLeaderboardScores("distance", 2, true, 10);
        idle();
        String result = "onLeaderboardResult([player@example.com], [99])";
        assertEquals(Arrays.asList(result, result), nativeCalls());

        GooglePlayGamesService.mHelper.onStop();
        ShadowLog.clear();
        // While disconnected, 120 is not recorded: the final top list still shows the player's 99.
        GooglePlayGamesService.updateLeaderboardScore("distance", 120f);
        GooglePlayGamesService.getTopLeaderBoardScores("distance", 2, false, 10);
        idle();
        assertEquals(Collections.emptyList(), nativeCalls());

        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.removeAccountExplicitly(new Account("player@example.com", "com.google"));
        accounts.addAccountExplicitly(new Account("rival@example.com", "com.google"), null, null);
        // With the only Google account swapped, reconnecting signs in as the rival; the top query
        // then lists both players highest first, and the centered one lists only the rival's 300.
        GooglePlayGamesService.mHelper.onStart(activity);
        idle();
        GooglePlayGamesService.updateLeaderboardScore("distance", 300f);
        GooglePlayGamesService.getTopLeaderBoardScores("distance", 2, false, 10);
        GooglePlayGamesService.getCenteredLeaderboardScores("distance", 2, true, 10);
        idle();
        assertEquals(Arrays.asList("onConnected()", "onLeaderboardResult([rival@example.com, player@example.com], [300, 99])",
            "onLeaderboardResult([rival@example.com], [300])"), nativeCalls());
    }
}
