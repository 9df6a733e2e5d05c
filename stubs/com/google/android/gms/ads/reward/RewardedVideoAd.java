// Stand-in for Google Mobile Ads, which is not served here: an ad service that is not rebuilt.
// It holds only what the app calls and serves no ad (see README.md).
// No video ever loads, so isLoaded() is false and show() plays nothing: a locked feature stays
// locked.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }
}
