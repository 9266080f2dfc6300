/*
 * Turns each received broadcast into a system notification. The app's label is the title, the
 * extras' "alert" string is the text and their "badge" int is the badge count, and all three go to
 * NotificationPoster with id 1.
 */
package com.gallador.cocoskit.services.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.gallador.cocoskit.util.NotificationPoster;

/**
 * GCM receiver that posts a notification for each incoming message.
 */
public class GCMReceiver extends BroadcastReceiver
{
	public static final String LOG_TAG = "GCMReceiver_java";
	
    /**
	 * Retrieves the applications name.
	 */
    String getAppDisplayName(Context ctx)
    {
        // Starts empty, so any failure in the package lookup gives an empty title instead of
        // throwing out of onReceive.
        String appname = "";
        try
        {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),0);
            appname= pm.getApplicationLabel(ai).toString();
        
        } catch (Exception e){ /* Do nothing */ }
        
        return appname;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(LOG_TAG, "onReceive");
		
		Bundle extras = intent.getExtras();
		
		String title = getAppDisplayName(context.getApplicationContext());
		String text = extras.getString("alert");
		// Bundle.getInt yields 0 when "badge" is missing, so the badge count defaults to zero.
		int badge = extras.getInt("badge");
		
		// Create and post the notification.
		NotificationPoster.postNotification(context.getApplicationContext(), 1, title, text, null, null, badge);
	}
}
