/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (from MobileAds.getRewardedVideoAdInstance): an ad
 * service that always fills. loadAd posts the loaded call to the main looper, as an ad service's
 * reply would arrive; show plays the video at once: opened, started, completed, rewarded, closed;
 * destroy drops the loaded ad and the listener.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onRewardedVideoAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewardedVideoCompleted();
			listener.onRewarded(new RewardItem() {
			});
			listener.onRewardedVideoAdClosed();
		}
	}

	public void destroy(Context context) {
		loaded = false;
		listener = null;
	}
}
