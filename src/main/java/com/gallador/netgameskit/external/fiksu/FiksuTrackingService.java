/*
 * Maps integer event indexes onto Fiksu registration and purchase events, using the Application
 * captured in init, so init must run before either upload method. Unknown indexes fall back to
 * EVENT1: registration index 1, 7 or -1 all upload EVENT1, and so do purchase indexes outside 2 to
 * 5.
 */
package com.gallador.netgameskit.external.fiksu;

import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.Service;

public class FiksuTrackingService extends Service
{
	/**
	 * Shared by the static upload methods; null until init runs.
	 */
	static Application app;
	
	@Override
	public void init()
	{
		super.init();
		
		app = OutplayActivity.getActivity().getApplication() ;
		FiksuTrackingManager.initialize(app);
	}
	
	public static void trackOneOffEvent(int eventIndex)
	{
		FiksuTrackingManager.RegistrationEvent event;
		
		switch ( eventIndex )
		{
			case 2:	event = FiksuTrackingManager.RegistrationEvent.EVENT2;	break;
			case 3: event = FiksuTrackingManager.RegistrationEvent.EVENT3;	break;
			default: event = FiksuTrackingManager.RegistrationEvent.EVENT1; break;
		}
		
		FiksuTrackingManager.uploadRegistration(app, event); 
	}
	
	public static void trackRecurringEvent(int eventIndex)
	{
		// A recurring event is sent as a purchase of zero in USD.
		trackRevenueEvent(eventIndex, 0, "USD");
	}
	
	public static void trackRevenueEvent(int eventIndex, double sourceAmount, String sourceCurrency)
	{
		FiksuTrackingManager.PurchaseEvent event; 
		
		switch ( eventIndex )
		{	
			case 2: event = FiksuTrackingManager.PurchaseEvent.EVENT2; break;
			case 3: event = FiksuTrackingManager.PurchaseEvent.EVENT3; break;
			case 4: event = FiksuTrackingManager.PurchaseEvent.EVENT4; break;
			case 5: event = FiksuTrackingManager.PurchaseEvent.EVENT5; break;
			default: event = FiksuTrackingManager.PurchaseEvent.EVENT1; break;
		}
		
		FiksuTrackingManager.uploadPurchase(app, event, sourceAmount, sourceCurrency); 
	}
}
