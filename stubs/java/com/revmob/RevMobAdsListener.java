/*
 * Stand-in for RevMob's ad listener.
 */
package com.revmob;

public interface RevMobAdsListener
{
    void onRevMobAdClicked();

    void onRevMobAdDismiss();

    void onRevMobAdDisplayed();

    void onRevMobAdNotReceived(String error);

    void onRevMobAdReceived();
}
