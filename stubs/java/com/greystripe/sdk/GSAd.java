/*
 * Stand-in for Greystripe's ad type.
 */
package com.greystripe.sdk;

public interface GSAd
{
    boolean isAdReady();
}
