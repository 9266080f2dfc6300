/*
 * Stand-in for Greystripe's fetch errors. This stand-in always has an ad, so none is raised.
 */
package com.greystripe.sdk;

public enum GSAdErrorCode
{
}
