package com.chartboost.android;

import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.Service;

/**
 * Links the Chartboost SDK to the activity lifecycle and forwards interstitial events to native
 * code.
 */
public class ChartboostService extends Service
{
    private String appId;
    private String appSignature;
    
    private static final String LOG_TAG = "ChartboostService_java";
    /**
     * Every cache, check and show call uses this one location.
     */
    private static final String INTERSTITIAL_LOCATION = "Home Screen";
    
    // Native calls from Chartboost delegate calls
    private native void interstitialAdWillHide();
    private native void interstitialAdWillBeShown();
    private native void interstitialAdWasClicked();
    
    public class CBDelegate extends ChartboostDelegate
    {
    	
    	@Override 
    	// when a Chartboost callback is received, call equivalent native function
    	public void didCacheInterstitial(String location) {
    		Log.d(LOG_TAG, "Interstitial cached");
    	}

    	@Override
    	public void didDismissInterstitial(String location) {
    		interstitialAdWillHide();
    	}

    	@Override
    	public boolean shouldDisplayInterstitial(String location) {
    		// Native code is told before the ad appears; returning true lets every interstitial
    		// display.
    		interstitialAdWillBeShown();
    		
    		// Yes, show ad
    		return true;
    	}

    	@Override
    	public void didFailToLoadInterstitial(String location,
    							 CBError.CBImpressionError error) {
    		Log.d(LOG_TAG, "Interstitial loading failed with error: " + error.toString());
    	}

    	@Override
    	public void didClickInterstitial(String location) {
    		interstitialAdWasClicked();
    	}
    
    }
    
    // Pass in Chartboost App ID and Signature
    public ChartboostService(String a_AppID, String a_AppSignature) {
		appId = a_AppID;
		appSignature = a_AppSignature;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {	
    	// Initialise Chartboost service
    	try
    	{
    		// On failure the delegate and onCreate are skipped, but the later lifecycle methods
    		// still call into Chartboost.
    		Chartboost.startWithAppId(OutplayActivity.getActivity(), appId, appSignature);
    	}
    	catch(Exception e)
    	{
    		Log.e(LOG_TAG, "Chartboost failed to initialize with exception: " + e.getLocalizedMessage());
    		// Early out before sending invalid events.
    		return;
    	}
    	
    	Chartboost.setDelegate(new CBDelegate());
    	
        // Essential lifecycle functions
    	Chartboost.onCreate(OutplayActivity.getActivity());
    }
    
    @Override
    public void onStart()
    {
    	// Essential lifecycle functions
    	Chartboost.onStart(OutplayActivity.getActivity());
    	
    	// Cache first ad at launch
    	if(!Chartboost.hasInterstitial( INTERSTITIAL_LOCATION ))
    	{
    		Chartboost.cacheInterstitial( INTERSTITIAL_LOCATION );
    	}
    }
    
    @Override
    public void onResume()
    {
    	Chartboost.onResume(OutplayActivity.getActivity());
    }
    
    @Override
    public void onPause()
    {
    	Chartboost.onPause(OutplayActivity.getActivity());
    }
    
    @Override
    public void onStop()
    {
        Chartboost.onStop(OutplayActivity.getActivity());
    }
    
    @Override
    public void onDestroy()
    {
        Chartboost.onDestroy(OutplayActivity.getActivity());
    }
    
    // Called from BitesizedGameActivity in the onBackPressed call
    public boolean consumeBackPressed() {
    	// If a Chartboost view exists, close it and return true
      	return Chartboost.onBackPressed();
	}
    
    /**
     * Returns true only when a cached ad was shown; otherwise it starts caching so a later call
     * can succeed.
     */
    public static boolean tryShowAd(){
	
    	// If interstitial has loaded correctly
    	if(Chartboost.hasInterstitial( INTERSTITIAL_LOCATION ))
    	{
    		// Show it at the home screen
    		Chartboost.showInterstitial( INTERSTITIAL_LOCATION );
    		return true;
    	}
    	else 
    	{
    		Log.d(LOG_TAG, "tryShowAd called with no cached ad, will try to manually cache one for next time.");
    		// Try to cache one for next time
        	Chartboost.cacheInterstitial( INTERSTITIAL_LOCATION );
    	}
	
    	return false;
	}
}
