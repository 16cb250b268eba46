/*
 * Stand-in for Google Mobile Ads' MobileAds: there is no ad service here, so initialize does nothing
 * and the rewarded video ad is the stand-in in reward/.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

	private MobileAds() {
	}

	public static void initialize(Context context, String appId) {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}
}
