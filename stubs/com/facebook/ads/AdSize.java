/*
 * Stand-in for the Facebook Audience Network banner sizes (the SDK is not served here).
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
