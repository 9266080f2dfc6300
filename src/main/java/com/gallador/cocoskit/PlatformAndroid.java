/*
 * Collects device facts, the activity's manifest meta-data, the store review links and a saved
 * "rated" flag into static fields when constructed. It then offers static helpers for a stored
 * install UUID, opening URLs and store pages, finding and launching other packages, sharing text
 * and writing email. The constructor must run before any getter, because these fields stay null
 * until then. Every helper reaches the platform through OutplayActivity.getActivity(), and the
 * store page chosen depends on that activity's getAndroidVariant().
 */
package com.gallador.cocoskit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gallador.cocoskit.util.ShareHelper;

import java.util.UUID;

public class PlatformAndroid
{
    private static final String LOG_TAG     = "PLATFORM_ANDROID_JAVA";
    private static final String PREFS_FILE  = "IdolWordsPrefs";
    
    /**
     * Static, so it outlives this instance and keeps its earlier value if a later construction
     * finds no meta-data.
     */
    private static Bundle m_bundle;

    private static String m_manufacturer;
    private static String m_Device;
    private static String m_Model;
    private static String m_OSName;
    private static String m_OSVersion;
        
    private static boolean m_hasRatedApp;
    
    private static String GOOGLEPLAY_REVIEW_URL;
    private static String AMAZON_REVIEW_URL;
    
    public PlatformAndroid( OutplayActivity inActivity)
	{
        m_manufacturer = Build.MANUFACTURER;
        m_Device = Build.DEVICE;
        m_Model = Build.MODEL;
        
        m_OSName="Android";
        m_OSVersion = Build.VERSION.RELEASE;
        
        // grab manifest bundle
        PackageManager pm = inActivity.getPackageManager();
        ActivityInfo ai;
        try {
            // GET_META_DATA is what fills ai.metaData; without it getBundleKeyValue would always
            // return null.
            ai = pm.getActivityInfo(inActivity.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if(ai.metaData!=null)
            {
                m_bundle = ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG,"Exception throw: " + e.toString());
        }
        
        // Load preferences to check if player has rated app
        SharedPreferences settings = OutplayActivity.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        m_hasRatedApp = settings.getBoolean("hasRatedApp", false);
        
        // Review page URLs for the passed in package name, set anew for each activity.
        GOOGLEPLAY_REVIEW_URL = "market://details?id=" + inActivity.getPackageName();
        AMAZON_REVIEW_URL = "amzn://apps/android?p=" + inActivity.getPackageName();
	}
    
    public static String getDeviceType()
    {
        return m_Device;
    }
    
    public static String getOSVersion()
    {
        return m_OSVersion;
    }
    
    /**
     * The first call finds the empty default, creates a random UUID and commits it synchronously,
     * so every later call reads back the same id.
     */
    public static String getUUID()
    {
    	String uuid;
    	
    	SharedPreferences settings = OutplayActivity.getActivity().getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	uuid = settings.getString("uuid","");
    	
    	if (uuid.isEmpty())
    	{
    		uuid = UUID.randomUUID().toString();
    		
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString("uuid", uuid);
    		editor.commit();
    	}
    	
    	return uuid;
    }
    
    /**
     * Returns null when the constructor found no bundle or when the key is absent.
     */
    public static String getBundleKeyValue(String inString)
    {
        String toReturn = null;
        if(m_bundle != null)
        {
            toReturn = m_bundle.getString(inString);
        }
        else
        {
            Log.e(LOG_TAG,"Bundle Returned NULL");
        }
        return toReturn;
    }
    
    /**
     * Returns true only if startActivity returned without throwing; any exception, such as no app
     * handling the URI, is swallowed and gives false.
     */
    public static boolean openUrl(final String inUri)
    {
        Uri uri = Uri.parse( inUri );
        
        // open browser activity
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean madeCall=false;
        
        try
        {
        	OutplayActivity.getActivity().startActivity(intent);
        	
        	madeCall = true;
        }
        catch(Exception e) {}
        
        return madeCall;
    }
    
    /**
     * Variant 1 gives the Google Play URL, 2 the Amazon URL, and any other value an empty string;
     * the assert only acts when assertions are enabled.
     */
    public static String getReviewPageURI()
	{
        int androidVariant = OutplayActivity.getActivity().getAndroidVariant();
        
        String toReturn;
        
        switch(androidVariant)
        {
            case 1:
            {
                toReturn = GOOGLEPLAY_REVIEW_URL;
                break;
            }
            case 2:
            {
                toReturn = AMAZON_REVIEW_URL;
                break;
            }
            default:
            {
                toReturn = "";
                assert(false);
                break;
            }
        }
        
        return toReturn;
	}
    
    // Opens the store review page and remembers that the app was rated.
    public static boolean openReviewPage()
    {
    	// The flag is set and saved only if the page actually opened, but the method returns true
    	// either way.
    	if (openUrl(getReviewPageURI()))
    	{
    		// Save preferences
    		m_hasRatedApp = true;

    		SharedPreferences settings = OutplayActivity.getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("hasRatedApp", m_hasRatedApp);
    		editor.commit();
    	}
    	
    	return true;
    }
    
    // Opens the store page to update the app.
    public static boolean openUpdatePage()
	{
		boolean toReturn = false;
		
		// rating and updating open the same store page on android
		if (openUrl(getReviewPageURI()))
		{
			toReturn = true;
		}
		
		return toReturn;
	}
    
    // Whether the review page has already been opened.
    public static boolean hasReviewedApp()
    {
    	// Holds the value loaded in the constructor, or true once openReviewPage has opened the
    	// page in this process.
    	return m_hasRatedApp;
    }
    
    public static native void exitGame();
    
    public static void androidShareText(String inShareText)
	{
    	ShareHelper.share(inShareText, null);
	}
    
    public static void launchExternalApp(String inID)
    {
        PackageManager pm = OutplayActivity.getActivity().getPackageManager();
        
        try {
        	// A missing package or one with no launch activity gives no intent, and that failure
        	// lands in the empty catch, so the call does nothing.
        	Intent i = pm.getLaunchIntentForPackage(inID);
        	i.addCategory(Intent.CATEGORY_LAUNCHER);
        	OutplayActivity.getActivity().startActivity(i);
        	
        } catch (Exception e) {
        }
    }
    
    public static boolean isExternalAppInstalled(String inID)
    {
        boolean toReturn;
        PackageManager pm = OutplayActivity.getActivity().getPackageManager();
        
        try {
            // Throws NameNotFoundException for a package that is not installed, which is the only
            // case that gives false.
            pm.getPackageInfo(inID,PackageManager.GET_ACTIVITIES);
            toReturn = true;
        } catch (PackageManager.NameNotFoundException e) {
            toReturn = false;
        }
        
        return toReturn;
    }

    public static void sendUserEmail(String inEmailAddress, String inSubject, String inBodyText)
    {        
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser asks
        // the user to pick one.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + inEmailAddress));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,inSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT,inBodyText);
        OutplayActivity.getActivity().startActivity(Intent.createChooser(emailIntent, "Send Invite by..."));
        
    }
    
    
}
