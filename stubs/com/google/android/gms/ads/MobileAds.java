// Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): nothing to set up, no ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** The real SDK starts up here; the stand-in has nothing to start. */
    public static void initialize(Context context, String applicationCode) {
    }

    /** A rewarded video ad that never loads. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
