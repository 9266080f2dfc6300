/*
 * Stand-in for Chartboost's error types. This stand-in always has an ad, so no error is raised.
 */
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
    }
}
