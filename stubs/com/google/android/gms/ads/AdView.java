// Stand-in for Google Mobile Ads' AdView (not served here; an ad service is not rebuilt).
// An empty view: it takes the settings the app gives it, and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    // Used when a layout inflates it.
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    // Delivers nothing: the listener is never called.
    public void loadAd(AdRequest adRequest) {
    }
}
