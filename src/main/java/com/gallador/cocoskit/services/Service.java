package com.gallador.cocoskit.services;

import android.content.Intent;
import android.os.Bundle;

/**
 * A part of the game that follows the activity's lifecycle. ServicesManager runs init when the
 * service is added and hands on every lifecycle call; each does nothing unless overridden.
 */
public class Service
{
    /**
     * Runs once, from ServicesManager.addService. A service added in startServices gets it before
     * onCreate.
     */
    public void init()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
