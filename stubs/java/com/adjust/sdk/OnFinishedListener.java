/*
 * Stand-in for Adjust 3's listener of tracking results.
 */
package com.adjust.sdk;

public interface OnFinishedListener
{
    void onFinishedTracking(ResponseData responseData);
}
