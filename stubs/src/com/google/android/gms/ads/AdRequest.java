package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request (the AdMob SDK is not served here).
 */
public class AdRequest
{
}
