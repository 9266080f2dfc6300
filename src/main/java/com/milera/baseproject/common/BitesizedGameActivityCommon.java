package com.milera.baseproject.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.milera.pugrapids.common.R;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.ServicesManager;
import com.gallador.netgameskit.external.adjust.AdjustTrackingService;
import com.gallador.netgameskit.external.fiksu.FiksuTrackingService;
import com.gallador.netgameskit.social.facebook.FacebookService;

/**
 * Base activity for the game: loads the native library, shows a splash view over the content until
 * native code dismisses it, and keeps the system bars hidden.
 */
public class BitesizedGameActivityCommon extends OutplayActivity
{   
    View m_decorView;
    View m_splashView;

    static {
        // Runs once when the class loads, so the "bsp" library is in place before any native
        // method of this process is called.
        System.loadLibrary("bsp");
    }
    
    /**
     * Static, so only one dialog is tracked for all instances; it is dismissed and cleared on
     * pause and destroy so a shown dialog is not left attached to a stopped activity.
     */
    protected static Dialog m_dialog = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // For splash screen
        showSplashScreen();
        
        // For hiding nav and status bar
        m_decorView = getWindow().getDecorView();
        hideSystemUI();
    }

    @Override
    protected void startServices()
    {
        super.startServices();

        // Services every store's build has.
        ServicesManager sm = ServicesManager.getInstance();
        sm.addService(new FacebookService());
        sm.addService(new AdjustTrackingService());
        sm.addService(new FiksuTrackingService());
    }


    // Needed to hide both the status bar and nav bar at startup
    @SuppressLint("NewApi") void hideSystemUI() {
        // Stays 0 below KitKat, where nothing is applied and the bars stay as they are.
        int flags = 0;
        // Set the sticky IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) { 
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            m_decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Every hide request uses message code 0, so removing code 0 cancels all pending hides at
     * once.
     */
    Handler mHideUIHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            hideSystemUI();
        }
    };

    // Schedules hiding the system UI after the given delay
    void delayedHideUI(long delayMS)
    {
        // Drops any earlier pending hide first, so repeated calls leave one hide, due delayMS
        // after the latest call.
        mHideUIHandler.removeMessages(0);
        mHideUIHandler.sendEmptyMessageDelayed(0, delayMS);
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
	    super.onWindowFocusChanged(hasWindowFocus);
    	// When the window loses focus (e.g. the action overflow is shown),
    	// cancel any pending hide action. When the window gains focus,
        // hide the system UI.
    	if (hasWindowFocus)
        {
            // The 500 ms delay lets the window settle after regaining focus before the bars are
            // hidden again.
            delayedHideUI(500);
        }
        else
        {
            // Cancels a pending hide so the bars are not pulled away while another window, such as
            // a menu or dialog, has focus.
            mHideUIHandler.removeMessages(0);
        }
	}
    
    @Override
    public boolean onKeyDown(int inKeyCode, KeyEvent inKeyEvent)
    {
        // Volume keys bring up system UI; the bars are hidden again half a second later. The key
        // still goes to the default handling below.
        if(inKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || inKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            delayedHideUI(500);
        }
        
        return super.onKeyDown(inKeyCode, inKeyEvent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(m_dialog != null)
        {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(m_dialog != null)
        {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }
    
    ViewGroup contentView;
    /**
     * Posted to the UI thread; the splash view is added on top of the existing content and stays
     * until dismissSplashScreen runs.
     */
    public void showSplashScreen()
    {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                contentView = findViewById(android.R.id.content);
                m_splashView = getLayoutInflater().inflate(R.layout.splash_layout, null);
                contentView.addView(m_splashView);
            }
        });
    }
    
    public static void dismissSplashScreen() {
        // Assumes the current activity is this class or a subclass; any other type makes the cast
        // throw.
        final BitesizedGameActivityCommon activity = (BitesizedGameActivityCommon)OutplayActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // The null check makes repeat calls harmless; only the first call removes the
                // view.
                if(activity.m_splashView != null) {
                    activity.contentView.removeView(activity.m_splashView);
                    activity.m_splashView = null;
                }
                
            }
        });
        
    }
}
