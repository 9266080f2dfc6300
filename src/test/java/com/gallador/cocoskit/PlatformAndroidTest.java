/*
 * Robolectric tests that start the game through GameTest and check PlatformAndroid's static calls
 * against shadowed Android services. They cover Build values and manifest meta-data, and a UUID
 * and a rating flag that both outlive an activity restart. They also cover URLs and apps that are
 * opened or refused, the answers of a confirmation dialog reaching native code, and a push message
 * turning into a notification. Started activities are read from the application shadow's queue, so
 * a null from that queue shows that nothing was launched.
 */
package com.gallador.cocoskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.gallador.cocoskit.nativeui.ConfirmationDialog;
import com.milera.baseproject.GameTest;
import com.milera.baseproject.googleplay.BitesizedGameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

public class PlatformAndroidTest extends GameTest
{
    /**
     * The store page URI that both the rating call and the update call are expected to open.
     */
    private static final String REVIEW_URL = "market://details?id=com.milera.pugrapids.common";

    private static ShadowPackageManager packages()
    {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Lets an app open the URI, and refuses every other intent that nothing can open. */
    private static void canOpen(String inUri)
    {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, instead of recording it as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // An empty ResolveInfo is enough for the shadow package manager to treat a VIEW intent for
        // exactly this URI as resolvable.
        packages().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(inUri)), new ResolveInfo());
    }

    private Intent nextStarted()
    {
        // Takes the oldest started intent off the queue, or null when none is left, so each call
        // uses up one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deviceValuesAndManifestMetadata()
    {
        // Shadowed Build fields; the getters must hand them back unchanged.
        ShadowBuild.setDevice("pugphone");
        ShadowBuild.setVersionRelease("15");
        startGame();
        assertEquals("pugphone", PlatformAndroid.getDeviceType());
        assertEquals("15", PlatformAndroid.getOSVersion());
        // Read from the application meta-data of the test manifest; a key that is missing yields
        // null rather than an exception.
        assertEquals("bsp", PlatformAndroid.getBundleKeyValue("android.app.lib_name"));
        assertNull(PlatformAndroid.getBundleKeyValue("no.such.key"));
    }

    @Test
    public void uuidIsMadeOnceAndKeptAcrossStarts()
    {
        startGame();
        String uuid = PlatformAndroid.getUUID();
        // 36 characters is a canonical UUID string: 32 hex digits and 4 hyphens.
        assertEquals(36, uuid.length());
        assertEquals(uuid, PlatformAndroid.getUUID());
        // The activity is destroyed and started again, and the same UUID must come back after the
        // restart.
        controller.pause().stop().destroy();
        startGame();
        assertEquals(uuid, PlatformAndroid.getUUID());
    }

    @Test
    public void openUrlStartsAViewIntentOrSaysFalse()
    {
        startGame();
        canOpen("https://example.com/");
        assertTrue(PlatformAndroid.openUrl("https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), nextStarted().getData());
        // No ResolveInfo matches this URI, so the start is refused and nothing reaches the queue.
        assertFalse(PlatformAndroid.openUrl("nothing://opens"));
        assertNull(nextStarted());
    }

    @Test
    public void reviewPageOpensAndTheRatingIsRememberedAcrossStarts()
    {
        startGame();
        canOpen(REVIEW_URL);
        assertFalse(PlatformAndroid.hasReviewedApp());
        // Opening the store page is what sets the rated flag, which is checked after the restart.
        assertTrue(PlatformAndroid.openReviewPage());
        assertEquals(REVIEW_URL, nextStarted().getDataString());
        controller.pause().stop().destroy();

        startGame();
        assertTrue(PlatformAndroid.hasReviewedApp());
        assertEquals(REVIEW_URL, PlatformAndroid.getReviewPageURI());
        // The update page opens the same store URI as the rating page.
        assertTrue(PlatformAndroid.openUpdatePage());
        assertEquals(REVIEW_URL, nextStarted().getDataString());
    }

    @Test
    public void reviewPageThatCannotOpenIsNotRemembered()
    {
        startGame();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Nothing resolves the store URI here, yet the rating-page call still returns true; only
        // the flag staying unset and the update page returning false are pinned.
        assertTrue(PlatformAndroid.openReviewPage());
        assertFalse(PlatformAndroid.hasReviewedApp());
        assertFalse(PlatformAndroid.openUpdatePage());
    }

    @Test
    public void shareAndMailOpenAChooser()
    {
        startGame();
        PlatformAndroid.androidShareText("I scored 120");
        // Both calls wrap their intent in a chooser, so the intent to inspect is the chooser's
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I scored 120", share.getStringExtra(Intent.EXTRA_TEXT));

        PlatformAndroid.sendUserEmail("friend@example.com", "Play with me", "Come and race");
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The address travels as a mailto URI, and the subject and body travel as extras.
        assertEquals(Uri.parse("mailto:friend@example.com"), mail.getData());
        assertEquals("Play with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come and race", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anInstalledAppIsFoundAndLaunchedAndAMissingOneIsNot()
    {
        startGame();
        // Installs a package with one activity that answers MAIN with LAUNCHER, the pair that a
        // package's launch intent is resolved from.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        packages().installPackage(other);
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        packages().addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(main, launcher);

        assertTrue(PlatformAndroid.isExternalAppInstalled("com.example.other"));
        PlatformAndroid.launchExternalApp("com.example.other");
        assertEquals(main, nextStarted().getComponent());

        assertFalse(PlatformAndroid.isExternalAppInstalled("com.example.missing"));
        PlatformAndroid.launchExternalApp("com.example.missing");
        // Launching a package that is not installed starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void confirmationDialogSendsTheAnswerToNativeCode()
    {
        startGame();
        ConfirmationDialog.showConfirmationDialog("Quit?", "Leave the race?");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the race?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ConfirmationDialog.showConfirmationDialog("Quit?", "Leave the race?");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        ConfirmationDialog.showConfirmationDialog("Quit?", "Leave the race?");
        idle();
        // Backing out of the dialog counts as a no, so the three dialogs give true, false, false.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("onResult(true)", "onResult(false)", "onResult(false)"), nativeCalls());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheGame()
    {
        Context app = RuntimeEnvironment.getApplication();
        // No game is started first, so posting the notification is left to the broadcast receiver
        // alone; the badge extra becomes the notification's number.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Your pug is waiting").putExtra("badge", 3));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the notification id that the push path is expected to use.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Pug Rapids", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your pug is waiting", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, posted.number);
        // Tapping the notification must start the game's activity class.
        assertEquals(BitesizedGameActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
