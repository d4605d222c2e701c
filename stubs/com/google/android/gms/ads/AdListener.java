// Stand-in for Google Mobile Ads' AdListener (not served here); the stand-in AdView never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
