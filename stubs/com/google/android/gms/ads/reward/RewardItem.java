// Stand-in for the Google Mobile Ads SDK's RewardItem (not served here): the reward handed to
// onRewarded. The stand-ins never grant one, so it has no members.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
