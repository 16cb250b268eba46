/*
 * Stand-in for Google Mobile Ads' RewardItem: the reward the rewarded video stand-in hands to
 * onRewarded. The code reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
