/*
 * A single lazily made instance keeps one ordered list of services, and each forwarding method
 * walks that list from front to back. A service added earlier therefore always receives a callback
 * before one added later. addService runs init at once, so a service's init comes before any
 * lifecycle call forwarded after it was added. The manager itself holds no other state.
 */
package com.gallador.cocoskit.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the services of the running activity and hands its lifecycle on to each, in the order
 * they were added. onDestroy lets go of them, so an activity created again adds a fresh set.
 */
public class ServicesManager
{
    private static final String LOG_TAG = "ServicesManager_java";

    private static ServicesManager s_instance;

    private final List<Service> m_services = new ArrayList<Service>();

    /**
     * Only the first creation is guarded by the lock; the service list takes no lock of its own.
     */
    public static synchronized ServicesManager getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new ServicesManager();
        }
        return s_instance;
    }

    public void addService(Service inService)
    {
        Log.d(LOG_TAG, "addService: " + inService.getClass().getName());
        // The service is in the list before init runs, so an init that calls getService for its
        // own class finds itself.
        m_services.add(inService);
        inService.init();
    }

    /**
     * The first added service of that class, or null.
     */
    public <T> T getService(Class<T> inClass)
    {
        // isInstance also matches subclasses, so when two added services fit the class, the
        // earlier one is returned.
        for (Service service : m_services)
        {
            if (inClass.isInstance(service))
            {
                return inClass.cast(service);
            }
        }
        return null;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        for (Service service : m_services)
        {
            service.onCreate(savedInstanceState);
        }
    }

    public void onStart()
    {
        for (Service service : m_services)
        {
            service.onStart();
        }
    }

    public void onResume()
    {
        for (Service service : m_services)
        {
            service.onResume();
        }
    }

    public void onPause()
    {
        for (Service service : m_services)
        {
            service.onPause();
        }
    }

    public void onStop()
    {
        for (Service service : m_services)
        {
            service.onStop();
        }
    }

    public void onDestroy()
    {
        for (Service service : m_services)
        {
            service.onDestroy();
        }
        // The list is cleared only after every service has had onDestroy; a service added
        // afterwards starts again from init.
        m_services.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (Service service : m_services)
        {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }
}
