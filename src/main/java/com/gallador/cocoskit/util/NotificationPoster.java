/*
 * Builds one notification for each call and posts it under the caller's id, so posting again with
 * the same id replaces the earlier one. The same id is the PendingIntent request code, which keeps
 * each id's tap intent apart.
 */
package com.gallador.cocoskit.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

/**
 * Posts the game's notifications; tapping one opens the game.
 */
public class NotificationPoster
{
    private static final String CHANNEL_ID = "game";

    /**
     * The large icon and the sound are optional: null leaves the default.
     */
    public static void postNotification(Context inContext, int inId, String inTitle, String inText, Bitmap inLargeIcon, Uri inSound, int inNumber)
    {
        NotificationManager manager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From Android O a channel is required; creating a channel again under an existing id
            // adds no second channel, so this can run on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(inContext, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(inContext);
        }

        Intent launch = inContext.getPackageManager().getLaunchIntentForPackage(inContext.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent for this id, and FLAG_IMMUTABLE
        // keeps the receiving side from changing it.
        PendingIntent open = PendingIntent.getActivity(inContext, inId, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The small icon is the application's own icon, and setAutoCancel(true) removes the
        // notification once it is tapped.
        builder.setSmallIcon(inContext.getApplicationInfo().icon)
            .setContentTitle(inTitle)
            .setContentText(inText)
            .setNumber(inNumber)
            .setLargeIcon(inLargeIcon)
            .setSound(inSound)
            .setContentIntent(open)
            .setAutoCancel(true);

        manager.notify(inId, builder.build());
    }
}
