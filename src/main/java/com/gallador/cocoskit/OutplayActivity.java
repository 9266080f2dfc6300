package com.gallador.cocoskit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.gallador.cocoskit.services.ServicesManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: shows the engine's view, starts the services and hands its lifecycle on to
 * them through ServicesManager.
 */
public class OutplayActivity extends Activity
{
    private static final String LOG_TAG = "OutplayActivity_java";

    /**
     * The most recently created activity, set in onCreate and never cleared. Until the first
     * onCreate the static getters return null.
     */
    private static OutplayActivity s_activity;

    protected Cocos2dxGLSurfaceView m_glSurfaceView;

    public static OutplayActivity getActivity()
    {
        return s_activity;
    }

    public static Context getAppContext()
    {
        // This throws NullPointerException if called before the first onCreate, because s_activity
        // is still null then.
        return s_activity.getApplicationContext();
    }

    public static Context getContext()
    {
        return s_activity;
    }

    /**
     * The store this build is for: 1 Google Play, 2 Amazon; 0 here, where no store is named.
     */
    public int getAndroidVariant()
    {
        return 0;
    }

    /**
     * A string meta-data value of the application in the manifest, or null.
     */
    public String getMetadata(String inKey)
    {
        try
        {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data. Then every key reads as
            // null.
            return ai.metaData != null ? ai.metaData.getString(inKey) : null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(LOG_TAG, "Exception throw: " + e.toString());
            return null;
        }
    }

    /**
     * Where subclasses add their services; runs in onCreate, before the services get onCreate.
     */
    protected void startServices()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This is set before PlatformAndroid and the services are made, so code they run can
        // already reach the activity through the static getters.
        s_activity = this;
        new PlatformAndroid(this);

        m_glSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(m_glSurfaceView);

        // Services must be added here, before ServicesManager.onCreate, or they miss onCreate.
        // Each one gets init as it is added.
        startServices();
        ServicesManager.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ServicesManager.getInstance().onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ServicesManager.getInstance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ServicesManager.getInstance().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ServicesManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        // ServicesManager.onDestroy empties its list, so the next onCreate adds a fresh set
        // through startServices instead of doubling the old one.
        super.onDestroy();
        ServicesManager.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ServicesManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
