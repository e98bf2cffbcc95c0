package com.privotec.publishingsdk.services;

/**
 * Part of the publishing SDK stand-in: the app's side of rewarded ads.
 */
public abstract class RewardedAdsDelegate
{
}
