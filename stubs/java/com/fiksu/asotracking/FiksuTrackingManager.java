/*
 * Stand-in for the Fiksu tracking SDK: records each upload in uploads, as "registration EVENTn"
 * or "purchase EVENTn amount currency", and refuses uploads before initialize.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FiksuTrackingManager
{
    public enum RegistrationEvent
    {
        EVENT1, EVENT2, EVENT3
    }

    public enum PurchaseEvent
    {
        EVENT1, EVENT2, EVENT3, EVENT4, EVENT5
    }

    public static final List<String> uploads = new ArrayList<String>();

    private static Application s_application;

    public static void initialize(Application inApplication)
    {
        s_application = inApplication;
    }

    public static void uploadRegistration(Context inContext, RegistrationEvent inEvent)
    {
        upload("registration " + inEvent);
    }

    public static void uploadPurchase(Context inContext, PurchaseEvent inEvent, double inAmount, String inCurrency)
    {
        upload("purchase " + inEvent + " " + inAmount + " " + inCurrency);
    }

    private static void upload(String inUpload)
    {
        if (s_application == null)
        {
            Log.e("FiksuTrackingManager", "Refused before initialize: " + inUpload);
            return;
        }
        // Events are only kept in this process's memory here; the real SDK sends each one to its
        // tracking server.
        uploads.add(inUpload);
    }
}
