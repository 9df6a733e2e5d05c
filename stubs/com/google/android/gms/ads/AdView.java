// Stand-in for Google Mobile Ads, which is not served here: an ad service that is not rebuilt.
// It holds only what the app calls and serves no ad (see README.md).
// The banner is an empty view: no ad is loaded into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
