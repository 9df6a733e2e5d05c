// Stand-in for Google Mobile Ads, which is not served here: an ad service that is not rebuilt.
// It holds only what the app calls and serves no ad (see README.md).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
