// Stand-in for Google Mobile Ads, which is not served here: an ad service that is not rebuilt.
// It holds only what the app calls and serves no ad (see README.md).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
