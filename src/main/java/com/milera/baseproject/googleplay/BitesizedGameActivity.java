/*
 * Google Play build of the game activity: its variant number steers PlatformAndroid to Play store
 * links, and back presses go to the registered Chartboost service first.
 */
package com.milera.baseproject.googleplay;

import com.milera.baseproject.common.BitesizedGameActivityCommon;
import com.chartboost.android.ChartboostService;
import com.gallador.cocoskit.services.ServicesManager;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;

/**
 * Google Play build: reports variant 1 and registers Play Games, Play billing and Chartboost
 * services.
 */
public class BitesizedGameActivity extends BitesizedGameActivityCommon
{
    @Override
    public int getAndroidVariant()
    {
        return 1;
    }

    @Override
    protected void startServices()
    {
        // Runs first so the shared Facebook, Adjust and Fiksu services are registered before the
        // store-specific ones.
        super.startServices();

        ServicesManager sm = ServicesManager.getInstance();

        GooglePlayGamesService playService = new GooglePlayGamesService();
        sm.addService(playService);

        sm.addService(new GooglePlayBillingService());
        
        ChartboostService chartboostService = new ChartboostService("YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        sm.addService(chartboostService);
    }
    
    @Override
    public void onBackPressed()
    {
        ServicesManager sm = ServicesManager.getInstance();
        ChartboostService chartboostService = sm.getService(ChartboostService.class);
        
        // True means Chartboost closed its own view, so the default back handling is skipped; this
        // lookup relies on startServices having added the ChartboostService.
        if(!chartboostService.consumeBackPressed())
        {
            super.onBackPressed();
        }
    }

}
