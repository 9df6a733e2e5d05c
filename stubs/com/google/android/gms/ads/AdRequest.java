// Stand-in for Google Mobile Ads, which is not served here: an ad service that is not rebuilt.
// It holds only what the app calls and serves no ad (see README.md).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
